/*
 * JUnit tests for CommonWSUtil covering three behaviours: the ServiceClient it configures
 * (endpoint, action, engaged Rampart module and policy settings), the trust store system
 * properties set by loadSecurity, and loadPolicy returning null when the file is missing or is not
 * XML.
 */
package bt.gov.dcrc.ws.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bt.gov.dcrc.ws.constants.WSConstants;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.neethi.Policy;
import org.apache.rampart.policy.model.RampartConfig;
import org.junit.Test;

public class CommonWSUtilTest {

	/**
	 * JUnit creates a new test instance for each test method, so no state carries over between
	 * tests.
	 */
	private final CommonWSUtil util = new CommonWSUtil();

	@Test
	public void setServiceClientConfiguresRampartAndEndpoint() throws Exception {
		String url = "https://localhost:9443/services/CitizenService/";
		ServiceClient client = util.setServiceClient(new ServiceClient(), "getCitizenDetails", url);

		Options options = client.getOptions();
		// The operation is appended directly to the URL, so the trailing slash in url supplies the
		// path separator.
		assertEquals(url + "getCitizenDetails", options.getTo().getAddress());
		assertEquals(url + "getCitizenDetails", options.getAction());
		assertTrue(client.getAxisService().isEngaged(client.getAxisConfiguration().getModule("rampart")));
		RampartConfig config = (RampartConfig) ((Policy) options.getProperty("rampartPolicy"))
				.getPolicyComponents().stream().filter(c -> c instanceof RampartConfig).findFirst().get();
		// The expected user is the configured service user name, then "|", then the Axis service
		// name.
		assertEquals(WSConstants.SERVICE_USER_NAME + "|" + client.getAxisService().getName(), config.getUser());
		assertEquals(WSConstants.PWCB_CLASS_NAME, config.getPwCbClass());
	}

	@Test
	public void loadSecurityPointsAtLoadableTrustStore() throws Exception {
		// Sets the trust store path and password system properties that the lines below read back.
		util.loadSecurity();

		KeyStore store = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
		}
		// Only the first alias is checked, and it must be a trusted-certificate entry. An empty
		// store would throw NoSuchElementException.
		assertTrue(store.isCertificateEntry(store.aliases().nextElement()));
	}

	@Test
	public void loadPolicyGivesNullForMissingOrMalformedFile() throws Exception {
		assertNotNull(util.loadPolicy(WSConstants.RESOURCE_FOLDER_PATH + "policy.xml"));
		assertNull(util.loadPolicy("no/such/policy.xml"));

		// The file has an .xml suffix but non-XML content, so a parse failure must yield null
		// rather than an exception.
		File notXml = File.createTempFile("policy", ".xml");
		notXml.deleteOnExit();
		Files.write(notXml.toPath(), "not xml".getBytes());
		assertNull(util.loadPolicy(notXml.getPath()));
	}
}
