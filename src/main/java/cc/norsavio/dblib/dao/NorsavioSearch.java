package cc.norsavio.dblib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class NorsavioSearch {
    @Id(autoincrement = true)
    private Long id;
    private String keyWord;
    private int type;
    private long createTime;

    @Generated(hash = 955429900)
    public NorsavioSearch(Long id, String keyWord, int type, long createTime) {
        this.id = id;
        this.keyWord = keyWord;
        this.type = type;
        this.createTime = createTime;
    }
    @Generated(hash = -1160791343)
    public NorsavioSearch() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getKeyWord() {
        return this.keyWord;
    }
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
    public int getType() {
        return this.type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public long getCreateTime() {
        return this.createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
