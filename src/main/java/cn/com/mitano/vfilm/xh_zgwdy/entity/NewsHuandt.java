package cn.com.mitano.vfilm.xh_zgwdy.entity;

/**
 * 幻灯片: one slide of the home page, huandt being its picture.
 */
public class NewsHuandt {
    String id;
    String classid;
    String title;
    String huandt;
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

    public String getHuandt() {
        return huandt;
    }

    public void setHuandt(String huandt) {
        this.huandt = huandt;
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
