/*
 * Renders user comments, each with a name, the comment text, a reformatted timestamp and a
 * circular profile picture. getView recycles rows through a holder kept in the tag and writes the
 * text fields. It converts the stored date string from a fixed machine format into a readable one,
 * then loads the avatar with the shared ImageLoader. A loading listener shows the default profile
 * drawable while the avatar loads and when loading fails or is cancelled, so a recycled row shows
 * the placeholder rather than the previous user's picture once the new load starts.
 */
package dorrirel.httpbeautyonclick.ae.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.Comment;
import dorrirel.httpbeautyonclick.ae.utility.CircularImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommentAdapter extends BaseAdapter {
    Context context;
    ArrayList<Comment> items = new ArrayList<>();
    LayoutInflater inflater;
    ImageLoader imageLoader;

    public CommentAdapter(Context context, ArrayList<Comment> list)
            {
                this.context = context;
                this.items = list;
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                imageLoader = ImageLoader.getInstance();
            }

                @Override
                public int getCount() {
                    return items.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // Declared final so the anonymous loading listeners below can reach the
                    // holder's image view.
                    final CommentViewHolder holder;
                    // A new row looks up all four views once; a recycled row gets them back from
                    // its tag.
                    if (convertView == null)
                    {
                        convertView = inflater.inflate(R.layout.item_comment, null);
                        holder = new CommentViewHolder();
                        holder.descriptionText = (TextView)convertView.findViewById(R.id.text_comment_desc);
                        holder.nameText = (TextView)convertView.findViewById(R.id.text_comment_name);
                        holder.dateText = (TextView)convertView.findViewById(R.id.text_comment_date);
                        holder.profileImage = (CircularImageView)convertView.findViewById(R.id.image_profile);

                        convertView.setTag(holder);
                    }
                    else
                    {
                        holder = (CommentViewHolder)convertView.getTag();
                    }

                    holder.nameText.setText(items.get(position).getUserName());
                    holder.descriptionText.setText(items.get(position).getComment());

                    // The stored date must follow this exact pattern; a string that cannot be
                    // parsed goes to the catch below and leaves the date blank.
                    String pattern = "yyyy-MM-dd HH:mm:ss";
                    SimpleDateFormat format = new SimpleDateFormat(pattern);

                    try {
                        Date dat = format.parse(items.get(position).getDate());
                        // The output joins a full month-name date and a 12-hour time with " at ",
                        // so a time of 14:07:00 is shown as 02:07 PM. No locale is passed, so
                        // month names and the AM/PM marker follow the device's default locale.
                        SimpleDateFormat sdfDate = new SimpleDateFormat("MMMM dd, yyyy");
                        String strDate = sdfDate.format(dat);
                        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
                        String strTime = sdfTime.format(dat);

                        holder.dateText.setText(strDate+" at "+strTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        holder.dateText.setText("");
                    }

                    // An avatar value containing "http" loads directly; a bare file name is
                    // appended to the users-image base URL.
                    if (items.get(position).getUserImage().contains("http"))
                    {
                        imageLoader.displayImage(items.get(position).getUserImage(), holder.profileImage, new ImageLoadingListener() {
                            // The placeholder is set as soon as loading begins, so a reused row
                            // drops its old picture right away.
                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                                holder.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.profile));
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                                holder.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.profile));
                            }

                            // Nothing is needed here because displayImage itself puts the loaded
                            // bitmap into the view.
                            @Override
                            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                            }

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {
                                holder.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.profile));
                            }
                        });
                    }
                    else
                    {
                        // Same placeholder handling as the absolute-URL branch above; only the URL
                        // differs.
                        imageLoader.displayImage("http://shop.example/multimedia/users/"+items.get(position).getUserImage(), holder.profileImage, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                                holder.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.profile));
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                                holder.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.profile));
                            }

                            @Override
                            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                            }

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {
                                holder.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.profile));
                            }
                        });
                    }
                    return convertView;
                }

                /**
                 * Caches the four row views; profileImage must match the CircularImageView
                 * declared in the row layout.
                 */
                public class CommentViewHolder
                {
                    CircularImageView profileImage;
                    TextView nameText, descriptionText, dateText;
                }
            }
