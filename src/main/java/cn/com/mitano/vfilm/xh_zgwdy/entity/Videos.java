/*
 * Holds one video's catalogue data (name, cover image, class id, download address) alongside its
 * download state, as a plain mutable bean. Every accessor just reads or writes its field with no
 * checks, conversion or defaults, so nulls and any string format pass through unchanged.
 */
package cn.com.mitano.vfilm.xh_zgwdy.entity;

public class Videos {
    /**
     * Fields have package access, so code in the same package can change them without going
     * through the setters.
     */
    String id;
    String name;
    String image_cover;
    String classid;
    String download_url;
    /**
     * Kept as a string, so comparing it with fileSize or doing arithmetic needs parsing by the
     * caller.
     */
    String dlSize;//已下载的大小
    int dl_index;
    /**
     * No range is enforced; an unset instance reports 0.
     */
    int progress;
    String savePath;
    String fileSize;//文件大小
    /**
     * Both flags start false on a new instance.
     */
    boolean onpause;//暂停
    boolean video_edit;//编辑视频

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getDlSize() {
        return dlSize;
    }

    public void setDlSize(String dlSize) {
        this.dlSize = dlSize;
    }

    public boolean isVideo_edit() {
        return video_edit;
    }

    public void setVideo_edit(boolean video_edit) {
        this.video_edit = video_edit;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getImage_cover() {
        return image_cover;
    }

    public void setImage_cover(String image_cover) {
        this.image_cover = image_cover;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public int getDl_index() {
        return dl_index;
    }

    public void setDl_index(int dl_index) {
        this.dl_index = dl_index;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public boolean isOnpause() {
        return onpause;
    }

    public void setOnpause(boolean onpause) {
        this.onpause = onpause;
    }
}
