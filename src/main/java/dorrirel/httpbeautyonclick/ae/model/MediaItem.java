/*
 * Model for a media entry parsed from JSON: title, image, description, a video string, and an
 * is_video flag kept as raw text rather than a boolean. Values come from optString, so missing
 * keys give empty strings.
 */
package dorrirel.httpbeautyonclick.ae.model;

import org.json.JSONObject;

public class MediaItem {
    private String title, image,isVideo,description;
    private String video;

    public MediaItem(JSONObject object) {
        
        setTitle(object.optString("title"));
        setImage(object.optString("image"));
        setIsVideo(object.optString("is_video"));
        setVideo(object.optString("video"));
        setDescription(object.optString("description"));
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the is_video text unparsed, so any true or false meaning has to be worked out by the
     * caller.
     */
    public String getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(String isVideo) {
        this.isVideo = isVideo;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
