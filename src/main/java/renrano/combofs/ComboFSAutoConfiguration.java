/*
 * Registers three default Spring beans: a ComboS3 adapter, an S3Config and an IdMaker. Each is
 * created only when the context holds no bean of its declared return type, so an application can
 * replace any one by defining its own. The three are built independently, with no shared state or
 * required order.
 */
package renrano.combofs;

import renrano.combofs.api.adapters.ComboFsS3Adapter;
import renrano.combofs.api.ComboS3;
import renrano.combofs.config.S3Config;
import renrano.combofs.id.IdMaker;
import renrano.combofs.id.impl.SequenceIdImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 基于 OSS 的自动装配
 *
 */
@Configuration
public class ComboFSAutoConfiguration {

  private static final Logger logger = LoggerFactory.getLogger(ComboFSAutoConfiguration.class);

  /**
   * combo s3
   *
   * @return combo s3
   */
  @Bean
  @ConditionalOnMissingBean
  public ComboS3 initComboS3() {
    return new ComboFsS3Adapter();
  }

  /**
   * init s3 client
   *
   * @return S3Config instance
   */
  @Bean
  @ConditionalOnMissingBean
  public S3Config initS3Client() {
    return new S3Config();
  }

  /**
   * sequenceIdImpl
   *
   * @return SequenceIdImpl instance
   */
  @Bean
  @ConditionalOnMissingBean
  public IdMaker initSequence() {
    // This log line appears only when the default ID strategy is actually used, because the method
    // is skipped if an IdMaker bean already exists.
    logger.info("初始化默认的ID生成策略...");
    return new SequenceIdImpl(1L);
  }

}
