/*
 * Builds one AmazonS3 client from the endpoint and key properties, set to plain HTTP and the SDK's
 * default region name. The client exists only after init runs; until then client() returns null.
 * Spring calls init during injection, after the @Value fields are set.
 */
package renrano.combofs.config;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class S3Config {

    @Value("${combofs.s3.endpoint:any}")
    protected String endpoint;

    @Value("${combofs.s3.accessKey:any}")
    protected String accessKey;

    @Value("${combofs.s3.secretKey:any}")
    protected String secretKey;

    private AmazonS3 amazonS3;

    @Autowired
    public void init() {
        AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);

        ClientConfiguration clientConfig = new ClientConfiguration();
        // Requests use HTTP, not HTTPS.
        clientConfig.setProtocol(Protocol.HTTP);

        AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard()
                .withCredentials(new AWSStaticCredentialsProvider(credentials))
                .withClientConfiguration(clientConfig);

        // The signing region is taken from Regions.DEFAULT_REGION and paired with the configured
        // endpoint.
        AwsClientBuilder.EndpointConfiguration endpointConfiguration = new AwsClientBuilder.EndpointConfiguration(endpoint, Regions.DEFAULT_REGION.getName());
        builder.setEndpointConfiguration(endpointConfiguration);

        amazonS3 = builder.build();
    }

    public AmazonS3 client() {
        return amazonS3;
    }
}
