/*
 * Displays product media rows, each showing a title and either a video preview or an image.
 * getView recycles rows through a holder and turns the video area on or off from the item's video
 * flag. It also sets two tap actions: the play button hands a recognised video file to an external
 * player, and the image opens the item's description as a web address. Relative file names for
 * both images and videos are resolved against the same products base URL.
 */
package dorrirel.httpbeautyonclick.ae.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.MediaItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MediaAdapter extends BaseAdapter {
    Context context;
    ArrayList<MediaItem> items = new ArrayList<>();
    LayoutInflater inflater;
    ImageLoader imageLoader;

    public MediaAdapter(Context context, ArrayList<MediaItem> list)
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
                    MediaViewHolder holder;
                    // A new row looks up all five views once and stores them in its tag; a
                    // recycled row takes them from there.
                    if (convertView == null)
                    {
                        convertView = inflater.inflate(R.layout.admin_item, null);
                        holder = new MediaViewHolder();
                        holder.image = (ImageView)convertView.findViewById(R.id.main_image);
                        holder.playButton = (ImageView) convertView.findViewById(R.id.video_play);
                        holder.titleText = (TextView)convertView.findViewById(R.id.text_title);
                        holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.lay_video);
                        holder.video = (VideoView)convertView.findViewById(R.id.main_video);
                        convertView.setTag(holder);
                    }
                    else
                    {
                        holder = (MediaViewHolder)convertView.getTag();
                    }


                    // The flag is a string, and only exactly "1" counts as a video; any other
                    // value takes the image branch. getIsVideo must not return null.
                    if (items.get(position).getIsVideo().equals("1"))
                    {
                        holder.videoLayout.setVisibility(View.VISIBLE);
                        if (items.get(position).getVideo().contains("http"))
                        {
                            holder.video.setVideoPath(items.get(position).getVideo());
                            // Moves to 100 ms into the clip; nothing here calls start, so the
                            // video is only prepared, not played.
                            holder.video.seekTo(100);
                        }
                        else
                        {
                            holder.video.setVideoPath("http://shop.example/multimedia/products/"+items.get(position).getVideo());
                            holder.video.seekTo(100);
                        }
                    }
                    else
                    {
                        // A non-video row hides the video area and loads its image; the image tap
                        // listener below is set for both kinds of row.
                        holder.videoLayout.setVisibility(View.GONE);
                        if (items.get(position).getImage().contains("http")) {
                            imageLoader.displayImage(items.get(position).getImage(), holder.image);
                        } else {
                            imageLoader.displayImage("http://shop.example/multimedia/products/" + items.get(position).getImage(), holder.image);
                        }
                    }


                    holder.titleText.setText(items.get(position).getTitle());




                   // Listeners are set on every bind because rows are recycled; the final position
                   // makes each callback read the item the row was last bound for.
                   holder.playButton.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           // This is a substring match on the whole video path rather than a check
                           // of its ending, so any path containing one of these fragments passes.
                           // A path with none of them makes the tap do nothing.
                           if (items.get(position).getVideo().contains(".3g2") ||
                                   items.get(position).getVideo().contains(".3gp") ||
                                   items.get(position).getVideo().contains(".avi") ||
                                   items.get(position).getVideo().contains(".flv") ||
                                   items.get(position).getVideo().contains(".h264") ||
                                   items.get(position).getVideo().contains(".m4v") ||
                                   items.get(position).getVideo().contains(".mkv") ||
                                   items.get(position).getVideo().contains(".mov") ||
                                   items.get(position).getVideo().contains(".mp4") ||
                                   items.get(position).getVideo().contains(".mpg") ||
                                   items.get(position).getVideo().contains(".mpeg") ||
                                   items.get(position).getVideo().contains(".rm") ||
                                   items.get(position).getVideo().contains(".swf") ||
                                   items.get(position).getVideo().contains(".vob") ||
                                   items.get(position).getVideo().contains(".wmv"))
                           {
                               // The link uses the same rule as the preview: a path containing
                               // "http" is used as it is, and anything else is appended to the
                               // products base URL.
                               String link;
                               if (items.get(position).getVideo().contains("http"))
                               {
                                   link = items.get(position).getVideo();
                               }
                               else
                               {
                                   link = "http://shop.example/multimedia/products/"+items.get(position).getVideo();
                               }
                               Intent intent = new Intent(Intent.ACTION_VIEW);
                               intent.setDataAndType(Uri.parse(link), "video/*");
                               context.startActivity(intent);
                           }

                       }
                   });

                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //open url
                            String url = items.get(position).getDescription();
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(i);
                        }
                    });

                    return convertView;
                }

                /**
                 * Holds all five row views; videoLayout is the part that the video flag shows or
                 * hides.
                 */
                public class MediaViewHolder
                {
                    ImageView image;
                    VideoView video;
                    TextView titleText;
                    ImageView playButton;
                    RelativeLayout videoLayout;
                }
            }
