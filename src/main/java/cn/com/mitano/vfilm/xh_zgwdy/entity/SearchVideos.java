/*
 * Holds one search-result video as a mutable bean of String fields, each with a getter and setter
 * that pass the value through untouched. No constructor is declared, so a new instance has every
 * field null until filled in. The fields are package-private, so same-package code can bypass the
 * accessors. Without equals or hashCode overrides, instances compare by identity.
 */
package cn.com.mitano.vfilm.xh_zgwdy.entity;

/**
 * It shares its field names with the other entity classes here but no supertype, so converting
 * between them requires copying each field explicitly.
 */
public class SearchVideos {
	// 标题
	String title;
	// 标题链接
	String titleurl;
	String username;
	// 配图
	String titlepic;
	String titlepicurl;
	/**
	 * id is stored as text, so ordering by it is lexicographic. For example, "9" sorts after "10"
	 * unless the caller parses it.
	 */
	String id;
	String classid;
	// 小标题
	String smalltext;
	String notimg;
	String newstime;
	String classname;
	String table;
	String classurl;
	String page;
	String reptitle;
	// 点击量
	String onclick;
	String diggtop;
	String diggdown;
	/**
	 * plnum, diggtop and diggdown are plain Strings, so nothing here guarantees they hold digits.
	 */
	String plnum;
	String onlinepath;
	String keyboard;
	String keyid;
	String otherLink;
	String huandt;
	String jiaodt;
	String fengmian;
	String time;
	String moviesay;
	String writer;

	/**
	 * Returns whatever setTitle last stored, or null for a fresh instance.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * No validation: null and empty strings are stored as given, replacing any prior value.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleurl() {
		return titleurl;
	}

	public void setTitleurl(String titleurl) {
		this.titleurl = titleurl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTitlepic() {
		return titlepic;
	}

	public void setTitlepic(String titlepic) {
		this.titlepic = titlepic;
	}

	public String getTitlepicurl() {
		return titlepicurl;
	}

	public void setTitlepicurl(String titlepicurl) {
		this.titlepicurl = titlepicurl;
	}

	public String getNotimg() {
		return notimg;
	}

	public void setNotimg(String notimg) {
		this.notimg = notimg;
	}

	public String getNewstime() {
		return newstime;
	}

	public void setNewstime(String newstime) {
		this.newstime = newstime;
	}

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

	public String getSmalltext() {
		return smalltext;
	}

	public void setSmalltext(String smalltext) {
		this.smalltext = smalltext;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getClassurl() {
		return classurl;
	}

	public void setClassurl(String classurl) {
		this.classurl = classurl;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getReptitle() {
		return reptitle;
	}

	public void setReptitle(String reptitle) {
		this.reptitle = reptitle;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public String getDiggtop() {
		return diggtop;
	}

	public void setDiggtop(String diggtop) {
		this.diggtop = diggtop;
	}

	public String getDiggdown() {
		return diggdown;
	}

	public void setDiggdown(String diggdown) {
		this.diggdown = diggdown;
	}

	public String getPlnum() {
		return plnum;
	}

	public void setPlnum(String plnum) {
		this.plnum = plnum;
	}

	public String getOnlinepath() {
		return onlinepath;
	}

	public void setOnlinepath(String onlinepath) {
		this.onlinepath = onlinepath;
	}

	public String getKeyboard() {
		return keyboard;
	}

	public void setKeyboard(String keyboard) {
		this.keyboard = keyboard;
	}

	public String getKeyid() {
		return keyid;
	}

	public void setKeyid(String keyid) {
		this.keyid = keyid;
	}

	public String getOtherLink() {
		return otherLink;
	}

	public void setOtherLink(String otherLink) {
		this.otherLink = otherLink;
	}

	public String getHuandt() {
		return huandt;
	}

	public void setHuandt(String huandt) {
		this.huandt = huandt;
	}

	public String getJiaodt() {
		return jiaodt;
	}

	public void setJiaodt(String jiaodt) {
		this.jiaodt = jiaodt;
	}

	public String getFengmian() {
		return fengmian;
	}

	public void setFengmian(String fengmian) {
		this.fengmian = fengmian;
	}

	public String getTime() {
		return time;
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

	public String getWriter() {
		return writer;
	}

	/**
	 * The last setter. Nothing runs after assignment, so no other field is updated alongside
	 * writer.
	 */
	public void setWriter(String writer) {
		this.writer = writer;
	}
}
