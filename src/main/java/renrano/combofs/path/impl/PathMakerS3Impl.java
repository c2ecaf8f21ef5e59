package renrano.combofs.path.impl;

import renrano.combofs.path.PathMaker;

/**
 * S3实现路径生成器
 */
public class PathMakerS3Impl implements PathMaker {

  @Override
  public String makePath(String fileName){
    // 占位实现：尚未从数据库或缓存中获取路径，固定返回提示文本
    return "maybe from db or cache!";
  }

  @Override
  public String getPath(Long id) {
    return "";
  }


  @Override
  public String getUri(Long id) {
    return null;
  }
}
