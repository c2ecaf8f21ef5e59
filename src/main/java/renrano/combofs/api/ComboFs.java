/*
 * Declares file storage keyed either by a system id or by a uri the caller gives. Saves without a
 * uri return a ComboFile, as does the uri save that takes metadata. The other two uri saves return
 * nothing. Reads and deletes each come in an id form and a uri form.
 */
package renrano.combofs.api;

import java.io.IOException;
import java.io.InputStream;

import renrano.combofs.model.ComboFile;
import renrano.combofs.model.FileMeta;

/**
 * 文件存储接口：按系统生成的id或指定的uri存取文件
 */
public interface ComboFs {

    ComboFile getComboFile(Long id) throws IOException;

    ComboFile getComboFile(String fileUri) throws IOException;

    byte[] getBytes(Long id) throws IOException;

    byte[] getBytes(String fileUri) throws IOException;

    ComboFile save(byte[] data) throws IOException;

    ComboFile save(InputStream in) throws IOException;

    ComboFile save(byte[] data, FileMeta fileMeta) throws IOException;

    void save(byte[] data, String fileUri) throws IOException;

    void save(InputStream in, String fileUri) throws IOException;

    ComboFile save(byte[] data, String fileUri, FileMeta fileMeta) throws IOException;

    boolean delete(Long id);

    boolean delete(String fileUri);
}
