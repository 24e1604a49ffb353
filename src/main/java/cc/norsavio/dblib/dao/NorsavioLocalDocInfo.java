package cc.norsavio.dblib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class NorsavioLocalDocInfo {
    @Id(autoincrement = true)
    private Long id;
    private long docId;
    private Integer tag;
    private String identifier;
    private boolean cloudFlag;
    private String title;
    private String creator;
    private String keyword;
    private String subject;
    private String author;
    private String memo;
    private Long progress;

    @Generated(hash = 320790788)
    public NorsavioLocalDocInfo(Long id, long docId, Integer tag, String identifier, boolean cloudFlag, String title, String creator, String keyword, String subject, String author, String memo, Long progress) {
        this.id = id;
        this.docId = docId;
        this.tag = tag;
        this.identifier = identifier;
        this.cloudFlag = cloudFlag;
        this.title = title;
        this.creator = creator;
        this.keyword = keyword;
        this.subject = subject;
        this.author = author;
        this.memo = memo;
        this.progress = progress;
    }
    @Generated(hash = -588635324)
    public NorsavioLocalDocInfo() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public long getDocId() {
        return this.docId;
    }
    public void setDocId(long docId) {
        this.docId = docId;
    }
    public Integer getTag() {
        return this.tag;
    }
    public void setTag(Integer tag) {
        this.tag = tag;
    }
    public String getIdentifier() {
        return this.identifier;
    }
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
    public boolean getCloudFlag() {
        return this.cloudFlag;
    }
    public void setCloudFlag(boolean cloudFlag) {
        this.cloudFlag = cloudFlag;
    }
    public String getTitle() {
        return this.title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getCreator() {
        return this.creator;
    }
    public void setCreator(String creator) {
        this.creator = creator;
    }
    public String getKeyword() {
        return this.keyword;
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    public String getSubject() {
        return this.subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getAuthor() {
        return this.author;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
    public String getMemo() {
        return this.memo;
    }
    public void setMemo(String memo) {
        this.memo = memo;
    }
    public Long getProgress() {
        return this.progress;
    }
    public void setProgress(Long progress) {
        this.progress = progress;
    }
}
