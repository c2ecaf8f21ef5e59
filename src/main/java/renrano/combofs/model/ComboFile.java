/*
 * Holds a stored file's id, uri, metadata, bytes and eTag, and is made only through the static
 * build overloads because it has no setters. The overloads that take no id set it to EMPTY_ID. The
 * two-argument overload also leaves data and eTag null, so readers must check them before use.
 */
package renrano.combofs.model;

/**
 * 已存文件对象
 */
public class ComboFile {

    /**
     * 使用URI保存的文件没有系统ID
     */
    public static final Long EMPTY_ID = 0L;

    private Long id;

    private String uri;

    private FileMeta meta;

    private byte[] data;

    private String eTag;

    public static ComboFile build(Long id, String uri, FileMeta meta, byte[] data, String eTag) {
        ComboFile file = new ComboFile();
        file.id = id;
        file.uri = uri;
        file.meta = meta;
        file.data = data;
        file.eTag = eTag;
        return file;
    }

    public static ComboFile build(String uri, FileMeta meta, byte[] data, String eTag) {
        return build(EMPTY_ID, uri, meta, data, eTag);
    }

    public static ComboFile build(String uri, FileMeta meta) {
        return build(EMPTY_ID, uri, meta, null, null);
    }

    public static ComboFile build(Long id, String uri, FileMeta meta, byte[] data) {
        return build(id, uri, meta, data, null);
    }

    public Long getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public FileMeta getMeta() {
        return meta;
    }

    /**
     * Returns the array itself, not a copy, so a caller's writes show up in this object.
     */
    public byte[] getData() {
        return data;
    }

    public String getETag() {
        return eTag;
    }
}
