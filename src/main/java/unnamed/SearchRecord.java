/*
 * Holder for one search history row. The no-arg form marks unset fields with null and -1; the
 * other form stores the enum ordinal as type and leaves domain null.
 */
package unnamed;

public final class SearchRecord {
    public String content;
    public String domain;
    public long lastRequireTime;
    public int type;

    public SearchRecord() {
        this.content = null;
        this.domain = null;
        this.type = -1;
        this.lastRequireTime = -1L;
    }

    public SearchRecord(String content, SearchRecordType type, long lastRequireTime) {
        this.content = content;
        this.domain = null;
        this.type = type.ordinal();
        this.lastRequireTime = lastRequireTime;
    }
}
