/*
 * Plain mutable holder for strings (code, label, url, name, address, image url, phone, email,
 * status, note, city, country), plus boxed count and total and an untyped payload object. There is
 * no constructor logic, so every field stays null until its setter runs.
 */
package dorrirel.httpbeautyonclick.ae.model;

public class Record {
    private String code;
    private String label;
    private String url;
    private String name;
    private String address;
    private String imageUrl;
    private String phone;
    private String email;
    private String status;
    private String note;

    private String city;
    private String country;

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * count and total are Integer rather than int, so they can be null, and unboxing a null one
     * into an int throws NullPointerException.
     */
    private Integer count;
    private Integer total;
    /**
     * Accepts any object; no type is checked when it is set.
     */
    private Object payload;

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStatus() {
        return status;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNote() {
        return note;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCity(){
        return city;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCountry(){
        return country;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getCount() {
        return count;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getTotal() {
        return total;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
