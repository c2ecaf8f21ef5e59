/*
 * Stores, reads, deletes and links byte content in one S3 bucket through the client that S3Config
 * holds. Every key passes through pathMaker, so writes, reads, deletes and presigned URLs resolve
 * the same id or URI to the same object key. Saves either draw a numeric id from IdMaker and use
 * its string form as the key, or write to a URI the caller gives. FileMeta entries travel as S3
 * user metadata, and reads rebuild them with contentLength and eTag added. Spring must fill
 * bucket, s3Config and sequence before any call.
 */
package renrano.combofs.api.adapters;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import renrano.combofs.api.ComboS3;
import renrano.combofs.config.S3Config;
import renrano.combofs.id.IdMaker;
import renrano.combofs.model.ComboFile;
import renrano.combofs.model.FileMeta;
import renrano.combofs.path.PathMaker;
import renrano.combofs.path.impl.PathMakerS3Impl;
import renrano.combofs.util.DateUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class ComboFsS3Adapter implements ComboS3 {

    private static final Logger logger = LoggerFactory.getLogger(ComboFsS3Adapter.class);

    /**
     * Bucket name shared by every read, write, delete and URL call; the literal after the colon is
     * used when the property is unset.
     */
    @Value("${combofs.s3.bucket:nonexist}")
    protected String bucket;

    @Autowired
    S3Config s3Config;

    @Autowired
    private IdMaker sequence;

    /**
     * Maps an id string or URI to the object key; every S3 call in this class goes through it, so
     * stored and fetched keys match.
     */
    private final PathMaker pathMaker = new PathMakerS3Impl();


    /**
     * 通过id返回已存文件对象
     * @param id
     * @return
     * @throws IOException
     */
    @Override
    public ComboFile getComboFile(Long id) throws IOException {
        // The id's string form is both the key source and the recorded URI; try-with-resources
        // closes the S3Object once the bytes and metadata are read.
        try (S3Object object = getFileObject(id.toString())) {
            return ComboFile.build(id, id.toString(),
                    convertS3ToFileMeta(object.getObjectMetadata()), getFileBytes(object), object.getObjectMetadata().getETag());
        }
    }

    @Override
    public ComboFile getComboFile(String fileUri) throws IOException {
        // Same read as the id variant, but the ComboFile is built from the URI alone, with no id.
        try (S3Object object = getFileObject(fileUri)) {
            return ComboFile.build(fileUri,
                    convertS3ToFileMeta(object.getObjectMetadata()), getFileBytes(object), object.getObjectMetadata().getETag());
        }
    }

    /**
     * 通过id返回已存文件的二进制内容
     * @param id
     * @return
     * @throws IOException
     */
    @Override
    public byte[] getBytes(Long id) throws IOException {
        // The EMPTY_ID value is refused with an unchecked exception; any other id is read through
        // the string overload by its toString() form.
        if (ComboFile.EMPTY_ID.equals(id)) {
            throw new RuntimeException("该文件使用URI保存，请使用getBytes(String fileUri)方法进行文件读取！");
        }
        return getBytes(id.toString());
    }

    @Override
    public byte[] getBytes(String fileUri) throws IOException {
        // Fetches by key and drains the content stream, which getFileBytes closes.
        return getFileBytes(getFileObject(fileUri));
    }

    @Override
    public ComboFile save(byte[] data) throws IOException {
        // An empty FileMeta is passed, so the object gets no user metadata.
        return save(data, FileMeta.build());
    }

    @Override
    public ComboFile save(InputStream in) throws IOException {
        // The whole stream is buffered into memory before upload; this method does not close it.
        return save(ByteStreams.toByteArray(in));
    }

    /**
     * 存储文件并使用系统自动生产唯一ID，推荐使用
     * 如需存储到指定地址，请使用{@link #save(byte[], String)}
     * @param data
     * @param fileMeta
     * @return
     * @throws IOException
     */
    @Override
    public ComboFile save(byte[] data, FileMeta fileMeta) throws IOException {
        // Each call draws a new id from IdMaker, and its string form becomes the key in saveFile.
        Long id = sequence.makeId();
        return saveFile(id, data, fileMeta);
    }

    /**
     * 向指定地址存储文件，注意，除非你是文件迁移或使用系统ID进行文件管理且需要注意避免重复问题，否则不推荐使用该方式，
     * 如无必要，请使用{@link #save(byte[])}
     * @param data
     * @param fileUri
     * @throws IOException
     */
    @Override
    public void save(byte[] data, String fileUri) throws IOException {
        // A null meta gives empty S3 metadata in convertFileMetaToS3.
        save(data, fileUri, null);
    }

    @Override
    public void save(InputStream in, String fileUri) throws IOException {
        save(ByteStreams.toByteArray(in), fileUri);
    }

    @Override
    public ComboFile save(byte[] data, String fileUri, FileMeta fileMeta) throws IOException {
        writeFile(data, fileUri, fileMeta);
        // The returned ComboFile carries only the URI and the meta passed in; it holds no bytes or
        // eTag.
        return ComboFile.build(fileUri, fileMeta);
    }

    @Override
    public boolean delete(Long id) {
        logger.info("删除文件: id={}", id);
        // Returns true whenever deleteObject does not throw; the id is deleted by its string form.
        delete(id.toString());
        return true;
    }

    @Override
    public boolean delete(String fileUri) {
        logger.info("删除文件: fileUri={}", fileUri);
        s3Config.client().deleteObject(bucket, pathMaker.makePath(fileUri));
        return true;
    }

    /**
     * 以id作为文件地址存储文件并返回对象
     * @param id
     * @param data
     * @param fileMeta
     * @return
     */
    private ComboFile saveFile(Long id, byte[] data, FileMeta fileMeta) throws IOException {
        writeFile(data, id.toString(), fileMeta);
        return ComboFile.build(id, id.toString(), fileMeta, null);
    }




    /**
     * 写入文件
     * @param data
     * @param fileUri
     * @param meta
     * @throws IOException
     */
    private void writeFile(byte[] data, String fileUri, FileMeta meta) throws IOException {
        // The key is mapped before the request, so it matches what getFileObject and delete
        // compute.
        fileUri = pathMaker.makePath(fileUri);

        ObjectMetadata metadata = convertFileMetaToS3(meta);
        // The length comes from the array, so the request declares the exact size of the upload
        // stream; for a 1024-byte array it is 1024.
        metadata.setContentLength(data.length);

        PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, fileUri, new ByteArrayInputStream(data), metadata);

        s3Config.client().putObject(putObjectRequest);

        logger.info("文件:[{}]写入成功!", fileUri);
    }

    private ObjectMetadata convertFileMetaToS3(FileMeta meta) {
        ObjectMetadata metadata = new ObjectMetadata();

        if (meta == null) {
            return metadata;
        }

        // Each FileMeta entry becomes one S3 user metadata entry under the same key.
        meta.getData().entrySet().stream().forEach(entry -> {
            metadata.addUserMetadata(entry.getKey(), entry.getValue());
        });

        return metadata;
    }

    private FileMeta convertS3ToFileMeta(ObjectMetadata meta) {
        FileMeta fileMeta= new FileMeta();

        if (meta == null) {
            return fileMeta;
        }

        // User metadata is copied back first, then two derived entries are added; a 1024-byte
        // object yields contentLength "1024".
        meta.getUserMetadata().entrySet().stream().forEach(entry -> {
            fileMeta.add(entry.getKey(), entry.getValue());
        });

        fileMeta.add("contentLength", String.valueOf(meta.getContentLength()));
        // String.valueOf turns a null ETag into the text "null" rather than failing.
        fileMeta.add("eTag", String.valueOf(meta.getETag()));

        return fileMeta;
    }

    private byte[] getFileBytes(S3Object object) throws IOException {
        // The content stream is closed after the full read, even if reading fails.
        try (S3ObjectInputStream inputStream = object.getObjectContent()) {
            return ByteStreams.toByteArray(inputStream);
        }
    }

    private S3Object getFileObject(String fileKey) throws FileNotFoundException {
        fileKey = pathMaker.makePath(fileKey);
        try {
            return s3Config.client().getObject(bucket, fileKey);
        } catch (AmazonS3Exception e) {
            // A 404 is logged and becomes a checked FileNotFoundException; any other S3 status is
            // rethrown wrapped as an unchecked AmazonServiceException.
            if (404 == e.getStatusCode()) {
                logger.error("S3读取失败:文件bucket=[{}], key=[{}]不存在！", bucket, fileKey);
                throw new FileNotFoundException("文件读取失败:["+fileKey+"]不存在！");
            } else {
                throw new AmazonServiceException("S3文件读取失败！", e);
            }
        }
    }

    @Override
    public URL getUrl(String fileKey) {
        // Uses the expiry that DateUtil.expiredMinutes(10L) returns.
        return getUrl(fileKey, DateUtil.expiredMinutes(10L));
    }

    @Override
    public URL getUrl(String fileKey, Date expired) {
        // The URL is signed for the mapped key, not the raw fileKey, so it points at the stored
        // object.
        return s3Config.client().generatePresignedUrl(bucket, pathMaker.makePath(fileKey), expired);
    }
}
