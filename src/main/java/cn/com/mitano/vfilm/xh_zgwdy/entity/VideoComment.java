/*
 * Plain holder for one film comment, kept as strings as received: an id, the commenter's name and
 * picture, the text, a praise value and the time.
 */
package cn.com.mitano.vfilm.xh_zgwdy.entity;

/**
 * 一条评论. pltime is "yyyy-MM-dd HH:mm:ss".
 */
public class VideoComment {
    String plid;
    String plusername;
    String userpic;
    String saytext;
    String praise;
    /**
     * Kept as text, so anyone sorting or showing it must parse it in the format given above.
     */
    String pltime;

    public void setPlid(String plid) {
        this.plid = plid;
    }

    public String getPlusername() {
        return plusername;
    }

    public void setPlusername(String plusername) {
        this.plusername = plusername;
    }

    public String getUserpic() {
        return userpic;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public String getSaytext() {
        return saytext;
    }

    public void setSaytext(String saytext) {
        this.saytext = saytext;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getPltime() {
        return pltime;
    }

    public void setPltime(String pltime) {
        this.pltime = pltime;
    }
}
