/*
 * Product record parsed from a server JSON object plus a type string from the caller, and passable
 * between Android components as a Parcelable. The JSON constructor fills the counts, supplier
 * details, product text and media fields, and builds a ProductItem list from the otherimage array.
 * writeToParcel and the Parcel constructor must keep the same field order, including the per-image
 * string arrays, so a new field has to go in at the same position in both.
 */
package dorrirel.httpbeautyonclick.ae.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import dorrirel.httpbeautyonclick.ae.utility.Constants;

public class Products implements Parcelable {
    /**
     * The Parcel round trip carries every one of these strings, together with the three int counts
     * and the image list.
     */
    public String productId, title, description, image, price, date, categoryId, type,isVideo,video;
    public String supplierId, supplierName, supplierImage, supplierState, supplierPhone,supplierAddress;
    /**
     * Starts as an empty list so the Parcel constructor can append to it; the JSON constructor
     * replaces it with a list it builds itself.
     */
    ArrayList<ProductItem> otherImages = new ArrayList<>();
    ImageSize imageSize = new ImageSize(120, 80);
    int commentCount, likeCount, distance;
    public String like;


    /**
     * type is stored as given and later decides how sup_image is read; a null type throws
     * NullPointerException at type.equals when the object has sup_image.
     */
    public Products(JSONObject object, String type) throws JSONException {
        this.type = type;
        // optInt gives 0 when cmtcnt or likecnt is absent or not numeric.
        setCommentCount(object.optInt("cmtcnt"));
        setLikeCount(object.optInt("likecnt"));

        //distance
        if (object.has("distance")) {
            setDistance(object.optInt("distance"));
        } else {
            setDistance(0);
        }

        //user like
        setLike(object.optString("like"));
        // When sup_id is present, the id is copied, and the id "0" gets a fixed display name
        // instead of sup_name. For example, "0" ignores sup_name entirely, while "12" uses it.
        if (object.has("sup_id")) {
            setSupplierId(object.optString("sup_id"));
            if (object.optString("sup_id").equals("0")) {
                setSupplierName("Beauty onclick");
            } else {
                setSupplierName(object.optString("sup_name"));

            }
        }
        else{
            // Without sup_id, the id becomes empty and the name comes from the first element of a
            // sup_name array. If sup_name is not an array the name stays null, and an empty array
            // makes get(0) throw JSONException out of the constructor.
            setSupplierId("");
            JSONArray supArr=object.optJSONArray("sup_name");
            if(supArr!=null){
                setSupplierName(((JSONObject)supArr.get(0)).optString("name"));
            }
        }
        setProductId(object.optString("p_id"));

        // Address, state and phone fall back to an empty string when absent, and optString never
        // returns null, so these three are non-null after JSON parsing.
        if (object.has("sup_address")) {
            setSupplierAddress(object.optString("sup_address"));
        } else {
            setSupplierAddress("");
        }

        if (object.has("sup_state")) {
            setSupplierState(object.optString("sup_state"));
        } else {
            setSupplierState("");
        }
        if (object.has("sup_image")) {
            // For the blogger type, sup_image is an array and the first element's image is used;
            // for other types it is a plain string. If a blogger payload has no array there,
            // supplierImage stays null, and an empty array throws JSONException.
            if(type.equals(Constants.bloggerType)){
                 JSONArray supImageArray =  object.optJSONArray("sup_image");
                 if(supImageArray!=null){
                     JSONObject objImage = (JSONObject) supImageArray.get(0);
                     setSupplierImage(objImage.optString("image"));
                    Log.d("###","Products: "+ objImage.optString("image"));}
            }else{
                setSupplierImage(object.optString("sup_image"));
            }

        } else {
            // A missing sup_image stores the literal text image rather than an empty string.
            setSupplierImage("image");
        }


        if (object.has("sup_phone")) {
            setSupplierPhone(object.optString("sup_phone"));
        } else {
            setSupplierPhone("");
        }
        setTitle(object.optString("title"));
        setCategoryId(object.optString("c_id"));
        setPrice(object.optString("price"));
        setDescription(object.optString("description"));
        setImage(object.optString("image"));
        setDate(object.optString("date"));
        setIsVideo(object.optString("is_video"));
        setVideo(object.optString("video"));
        // This local list shadows the field; setOtherImages at the end replaces the field's
        // initial empty list.
        ArrayList<ProductItem> otherImages = new ArrayList<>();
        JSONArray jArr = object.optJSONArray("otherimage");
        if (jArr != null) {
            for (int i = 0; i < jArr.length(); i++) {
                // An element that is not an object gives null from optJSONObject, and the
                // ProductItem constructor then throws NullPointerException.
                otherImages.add(new ProductItem(jArr.optJSONObject(i)));
            }
        }
        setOtherImages(otherImages);
    }

    public String getIsVideo() {
        return isVideo;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setIsVideo(String isVideo) {
        this.isVideo = isVideo;
    }

    public void setOtherImages(ArrayList<ProductItem> otherImages) {
        this.otherImages = otherImages;
    }

    public String getVideo() {
        return video;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public int getDistance() {
        return distance;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getLike() {
        return like;
    }

    public void setSupplierAddress(String supplierAddress) {
        this.supplierAddress = supplierAddress;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getProductId() {
        return productId;
    }

    public void setSupplierState(String supplierState) {
        this.supplierState = supplierState;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierImage(String supplierImage) {
        this.supplierImage = supplierImage;
    }

    public String getSupplierImage() {
        return supplierImage;
    }

    public void setSupplierPhone(String supplierPhone) {
        this.supplierPhone = supplierPhone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getType() {
        return type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<ProductItem> getOtherImages() {
        return otherImages;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order in the Parcel constructor; reordering either side
        // shifts every later value.
        dest.writeInt(commentCount);
        dest.writeInt(likeCount);
        dest.writeInt(distance);
        dest.writeString(like);
        dest.writeString(supplierId);
        dest.writeString(productId);
        dest.writeString(supplierAddress);
        dest.writeString(supplierName);
        dest.writeString(supplierState);
        dest.writeString(supplierImage);
        dest.writeString(supplierPhone);
        dest.writeString(title);
        dest.writeString(categoryId);
        dest.writeString(price);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(date);
        dest.writeString(type);
        dest.writeString(isVideo);
        dest.writeString(video);
        // The count goes first so the reader knows how many arrays follow; each array holds eight
        // fields by position: id, product id, added_on, thumb, then slots zero to three. For
        // example, two images write 2 and then two eight-element arrays.
        dest.writeInt(otherImages.size());
        for (ProductItem item : otherImages) {
            dest.writeStringArray(new String[] {item.itemId, item.productId, item.addedOn, item.thumb,
                    item.zeroValue, item.oneValue, item.twoValue, item.threeValue});
        }
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<Products> CREATOR = new Creator<Products>() {
        @Override
        public Products createFromParcel(Parcel in) {
            return new Products(in);
        }

        @Override
        public Products[] newArray(int size) {
            return new Products[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: three ints, the strings from like through
     * video, then the count of other images and each image's fields.
     */
    protected Products(Parcel in) {
        commentCount = in.readInt();
        likeCount = in.readInt();
        distance = in.readInt();
        like = in.readString();
        supplierId = in.readString();
        productId = in.readString();
        supplierAddress = in.readString();
        supplierName = in.readString();
        supplierState = in.readString();
        supplierImage = in.readString();
        supplierPhone = in.readString();
        title = in.readString();
        categoryId = in.readString();
        price = in.readString();
        description = in.readString();
        image = in.readString();
        date = in.readString();
        type = in.readString();
        isVideo = in.readString();
        video = in.readString();
        // The count is read once and the loop runs that many times; a count of 0 leaves
        // otherImages as the empty list from its initializer.
        for (int i = in.readInt(); i > 0; i--) {
            String[] fields = in.createStringArray();
            // The empty JSONObject first makes every field an empty string; the setters then
            // overwrite all eight by array index, in the order writeToParcel used.
            ProductItem item = new ProductItem(new JSONObject());
            item.setItemId(fields[0]);
            item.setProductId(fields[1]);
            item.setAddedOn(fields[2]);
            item.setThumb(fields[3]);
            item.setZeroValue(fields[4]);
            item.setOneValue(fields[5]);
            item.setTwoValue(fields[6]);
            item.setThreeValue(fields[7]);
            otherImages.add(item);
        }
    }
}
