/*
 * Starts s3proxy in-process over an in-memory jclouds store holding one bucket, then boots
 * ComboFSAutoConfiguration against it through combofs.s3 properties. The proxy and runner are
 * shared statics, built once in startS3 and stopped in stopS3. Each withComboS3 call starts a
 * fresh context and exercises the ComboS3 bean end to end.
 */
package renrano.combofs;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.context.annotation.ImportCandidates;

import renrano.combofs.api.ComboS3;
import renrano.combofs.api.adapters.ComboFsS3Adapter;
import renrano.combofs.config.S3Config;
import renrano.combofs.id.IdMaker;
import renrano.combofs.id.impl.SequenceIdImpl;
import renrano.combofs.model.ComboFile;
import renrano.combofs.model.FileMeta;
import renrano.combofs.path.PathMaker;
import renrano.combofs.path.impl.PathMakerS3Impl;

/**
 * Boots the library as an application does, against s3proxy in-process as the S3 server.
 */
class ComboFSAutoConfigurationTest {

    private static S3Proxy s3Proxy;

    private static ApplicationContextRunner runner;

    private static final byte[] DATA = "hello combofs".getBytes();

    @BeforeAll
    static void startS3() throws Exception {
        BlobStoreContext store = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class);
        store.getBlobStore().createContainerInLocation(null, "test-bucket");
        // Port 0 lets the proxy pick a free port, which getPort then supplies to the endpoint
        // property. Its credentials must equal the accessKey and secretKey properties, or requests
        // fail authentication.
        s3Proxy = S3Proxy.builder().blobStore(store.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "test-access", "test-secret").build();
        s3Proxy.start();
        runner = new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(ComboFSAutoConfiguration.class))
                .withPropertyValues("combofs.s3.endpoint=127.0.0.1:" + s3Proxy.getPort(),
                        "combofs.s3.accessKey=test-access", "combofs.s3.secretKey=test-secret",
                        "combofs.s3.bucket=test-bucket");
    }

    @AfterAll
    static void stopS3() throws Exception {
        s3Proxy.stop();
    }

    private static void withComboS3(ComboS3Consumer consumer) {
        // ComboS3Consumer exists because the lambdas call methods that throw IOException, and
        // java.util.function.Consumer cannot declare checked exceptions.
        runner.run(context -> consumer.accept(context.getBean(ComboS3.class)));
    }

    interface ComboS3Consumer {
        void accept(ComboS3 comboS3) throws Exception;
    }

    @Test
    void autoConfigurationGivesDefaultsAndYieldsToTheApplicationsOwnBeans() {
        // This passes only if ComboFSAutoConfiguration is listed in the AutoConfiguration imports
        // files on the classpath, which is how a Boot application finds it.
        assertThat(ImportCandidates.load(AutoConfiguration.class, null)).contains(ComboFSAutoConfiguration.class.getName());
        runner.run(context -> {
            assertThat(context.getBean(ComboS3.class)).isInstanceOf(ComboFsS3Adapter.class);
            assertThat(context.getBean(S3Config.class).client()).isNotNull();
            assertThat(context.getBean(IdMaker.class)).isInstanceOf(SequenceIdImpl.class);
        });
        // An application IdMaker that always returns 42 replaces the default SequenceIdImpl, and
        // save uses it for the id.
        runner.withBean(IdMaker.class, () -> () -> 42L)
                .run(context -> assertThat(context.getBean(ComboS3.class).save(DATA).getId()).isEqualTo(42L));
    }

    @Test
    void saveUnderGeneratedIdThenReadByIt() {
        withComboS3(combo -> {
            ComboFile saved = combo.save(DATA, FileMeta.build().add("name", "a.txt"));
            // A save without a uri is keyed by the id's decimal string, so id 123 gives uri "123".
            assertThat(saved.getUri()).isEqualTo(saved.getId().toString());
            ComboFile read = combo.getComboFile(saved.getId());
            assertThat(read.getData()).isEqualTo(DATA);
            assertThat(read.getETag()).isNotBlank();
            // Reading back adds contentLength and eTag entries beside the caller's own "name"
            // entry.
            assertThat(read.getMeta().getData()).containsEntry("name", "a.txt")
                    .containsEntry("contentLength", String.valueOf(DATA.length))
                    .containsEntry("eTag", read.getETag());
            ComboFile fromStream = combo.save(new ByteArrayInputStream(DATA));
            assertThat(fromStream.getId()).isNotEqualTo(saved.getId());
            assertThat(combo.getBytes(fromStream.getId())).isEqualTo(DATA);
        });
    }

    @Test
    void saveUnderGivenUriStoresTheCleanedKey() {
        withComboS3(combo -> {
            // The literal is \docs\b.txt. The stored key has slashes in place of backslashes and
            // no leading separator, so both the cleaned form and the original form find it.
            combo.save(DATA, "\\docs\\b.txt");
            assertThat(combo.getBytes("docs/b.txt")).isEqualTo(DATA);
            assertThat(combo.getComboFile("\\docs\\b.txt").getData()).isEqualTo(DATA);
            combo.save(DATA, "c.txt", FileMeta.build().add("name", "c"));
            assertThat(combo.getComboFile("c.txt").getMeta().getData()).containsEntry("name", "c");
        });
    }

    @Test
    void readRefusesEmptyIdAndMissingKeys() {
        withComboS3(combo -> {
            // EMPTY_ID marks files that have no system id, so reading by it throws a
            // RuntimeException. Unknown keys and ids give FileNotFoundException instead.
            assertThatThrownBy(() -> combo.getBytes(ComboFile.EMPTY_ID)).isInstanceOf(RuntimeException.class);
            assertThatThrownBy(() -> combo.getBytes("no/such/key")).isInstanceOf(FileNotFoundException.class);
            // Id 1 is far below any id the default maker gives, because its time part is shifted
            // 22 bits, so no file exists under it.
            assertThatThrownBy(() -> combo.getComboFile(1L)).isInstanceOf(FileNotFoundException.class);
        });
    }

    @Test
    void deleteRemovesTheFile() {
        withComboS3(combo -> {
            Long id = combo.save(DATA).getId();
            combo.delete(id);
            assertThatThrownBy(() -> combo.getBytes(id)).isInstanceOf(FileNotFoundException.class);
            combo.save(DATA, "d.txt");
            combo.delete("d.txt");
            assertThatThrownBy(() -> combo.getBytes("d.txt")).isInstanceOf(FileNotFoundException.class);
            // "/d.txt" cleans to the same key as "d.txt", so deleting by the slash form removes
            // what the bare form would read.
            combo.save(DATA, "/d.txt");
            combo.delete("/d.txt");
            assertThatThrownBy(() -> combo.getBytes("d.txt")).isInstanceOf(FileNotFoundException.class);
        });
    }

    @Test
    void presignedUrlServesTheStoredBytes() {
        withComboS3(combo -> {
            combo.save(DATA, "e.txt");
            // openStream fetches the presigned URL over HTTP without credentials, so the signature
            // alone grants the read of the cleaned key.
            try (InputStream in = combo.getUrl("/e.txt").openStream()) {
                assertThat(in.readAllBytes()).isEqualTo(DATA);
            }
        });
    }

    @Test
    void pathMakerAnswersWithTheStoredKeys() {
        PathMaker paths = new PathMakerS3Impl();
        withComboS3(combo -> {
            // A PathMakerS3Impl built outside the context must agree with the adapter. getUri(id)
            // rebuilds the key of a save by id, and makePath gives the key of a uri save.
            assertThat(combo.getBytes(paths.getUri(combo.save(DATA).getId()))).isEqualTo(DATA);
            combo.save(DATA, "/f\\g.txt");
            assertThat(combo.getBytes(paths.makePath("/f\\g.txt"))).isEqualTo(DATA);
        });
    }

    @Test
    void idsAreDistinctRisingAndSurviveARestart() throws InterruptedException {
        SequenceIdImpl first = new SequenceIdImpl(1L);
        long last = 0L;
        // 10000 ids exceed the 4096 the counter allows per millisecond, so the loop also passes
        // through the wait for the next millisecond.
        for (int i = 0; i < 10000; i++) {
            long id = first.makeId();
            assertThat(id).isGreaterThan(last);
            last = id;
        }
        Thread.sleep(2); // an application restart takes longer than this
        // A new instance starts with sequence 0 and lastMillis -1. Without the sleep it could fall
        // in the same millisecond and repeat an earlier id.
        assertThat(new SequenceIdImpl(1L).makeId()).isGreaterThan(last);
    }
}
