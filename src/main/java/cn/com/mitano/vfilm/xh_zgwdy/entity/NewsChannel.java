package cn.com.mitano.vfilm.xh_zgwdy.entity;

/**
 * 一部影片 of a section list.
 */
public class NewsChannel {
    String id;
    String classid;
    String title;
    String classname;
    String time;
    String moviesay;
    String titlepic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoviesay() {
        return moviesay;
    }

    public void setMoviesay(String moviesay) {
        this.moviesay = moviesay;
    }

    public String getTitlepic() {
        return titlepic;
    }

    public void setTitlepic(String titlepic) {
        this.titlepic = titlepic;
    }
}
