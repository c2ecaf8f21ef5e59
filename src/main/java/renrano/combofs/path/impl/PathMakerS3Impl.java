/*
 * Turns file names into S3 object keys, and object ids into URIs, for the PathMaker interface.
 */
package renrano.combofs.path.impl;

import renrano.combofs.path.PathMaker;

import org.apache.commons.lang3.StringUtils;

/**
 * S3实现路径生成器
 */
public class PathMakerS3Impl implements PathMaker {

  /**
   * For example, "\\a\\b.txt" becomes "a/b.txt"; only one leading slash is stripped, and null
   * stays null.
   */
  @Override
  public String makePath(String fileName){
    // 与 ComboFsS3Adapter 写入时的 key 一致：反斜杠换为 '/'，去掉开头的 '/'
    return StringUtils.removeStart(StringUtils.replace(fileName, "\\", "/"), "/");
  }

  @Override
  public String getPath(Long id) {
    return "";
  }


  @Override
  public String getUri(Long id) {
    return id.toString();
  }
}
