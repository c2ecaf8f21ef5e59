/*
 * Registers default beans for the S3 adapter, its client config and the id maker. Each is skipped
 * when the context already holds a bean of that return type, so an application can supply its own.
 */
package renrano.combofs.init;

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

@Configuration
public class ComboFSAutoConfiguration {

    private static final Logger logger = LoggerFactory.getLogger(ComboFSAutoConfiguration.class);

    @Bean
    @ConditionalOnMissingBean
    public ComboS3 initComboS3() {
        // Created with new, but because it is returned as a bean Spring still fills its @Value and
        // @Autowired fields.
        return new ComboFsS3Adapter();
    }

    @Bean
    @ConditionalOnMissingBean
    public S3Config initS3Client() {
        return new S3Config();
    }


    @Bean
    @ConditionalOnMissingBean
    public IdMaker initSequence() {
        logger.info("初始化默认的ID生成策略...");
        // The default id maker is a SequenceIdImpl built with 1L.
        return new SequenceIdImpl(1L);
    }
}
