/*
 * Builds an Axis2 client through CommonWSUtil, loads security settings and configures the client
 * for the operation and service URL given on the command line. It then prints the resulting trust
 * store path, endpoint, action, engaged modules and Rampart user.
 */
import bt.gov.dcrc.ws.business.CommonWSUtil;

import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.description.AxisModule;
import org.apache.neethi.Policy;
import org.apache.rampart.policy.model.RampartConfig;

// Usage: java -cp ... example/Example.java OPERATION SERVICE_URL
public class Example {

	public static void main(String[] args) throws Exception {
		CommonWSUtil util = new CommonWSUtil();
		ServiceClient client = new ServiceClient();
		util.loadSecurity();
		// args[0] is the operation and args[1] the URL, so ".../CitizenService/" with
		// "getCitizenDetails" gives endpoint and action ".../CitizenService/getCitizenDetails".
		util.setServiceClient(client, args[0], args[1]);

		Options options = client.getOptions();
		System.out.println("trust store: " + System.getProperty("javax.net.ssl.trustStore"));
		System.out.println("endpoint: " + options.getTo().getAddress());
		System.out.println("action: " + options.getAction());
		for (AxisModule module : client.getAxisService().getEngagedModules()) {
			System.out.println("engaged module: " + module.getName());
		}
		// Throws a NullPointerException if no rampartPolicy property was set.
		for (Object component : ((Policy) options.getProperty("rampartPolicy")).getPolicyComponents()) {
			if (component instanceof RampartConfig) {
				System.out.println("rampart user: " + ((RampartConfig) component).getUser());
			}
		}
	}
}
