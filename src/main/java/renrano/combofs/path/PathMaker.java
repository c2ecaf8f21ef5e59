/*
 * Turns a file name, or a system id, into its storage key.
 */
package renrano.combofs.path;

/**
 * 路径生成器
 */
public interface PathMaker {

    String makePath(String fileName);

    String getPath(Long id);

    String getUri(Long id);
}
