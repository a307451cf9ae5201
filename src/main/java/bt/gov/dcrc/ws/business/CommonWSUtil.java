/*
 * Prepares Axis2 service clients for secured calls: loadSecurity points the JVM's SSL trust store
 * at a keystore in the configured resource folder, loadPolicy parses a policy XML file into a
 * Neethi Policy, and setServiceClient engages Rampart, attaches that policy with a RampartConfig
 * and fills the client's options. Paths and the user name come from WSConstants, and loadSecurity
 * changes JVM-wide system properties.
 */
package bt.gov.dcrc.ws.business;

import bt.gov.dcrc.ws.constants.WSConstants;

import java.io.FileNotFoundException;

import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMException;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyEngine;
import org.apache.rampart.policy.model.RampartConfig;

public class CommonWSUtil {

	public void loadSecurity() {

		System.out.println("Inside security loader");
		System.setProperty("javax.net.ssl.trustStore", WSConstants.RESOURCE_FOLDER_PATH+"wso2carbon.jks");
		System.setProperty("javax.net.ssl.trustStorePassword", "wso2carbon");
	}

	/**
	 * Parses the file into an Axiom tree and converts it to a Policy; on a missing file or bad XML
	 * the trace is printed and null is returned.
	 */
	public Policy loadPolicy(String xmlPath) {

		StAXOMBuilder builder = null;
		OMElement documentElement = null;
		Policy policy = null;
		try {

			builder = new StAXOMBuilder(xmlPath);
			documentElement = builder.getDocumentElement();
			documentElement.build();
			policy = PolicyEngine.getPolicy(documentElement);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		} catch (OMException e) {
			e.printStackTrace();
		} finally {
			// Each cleanup has its own catch, so a null builder or element left by a failed parse
			// only prints a trace.
			try {
				builder.close();
				builder = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				documentElement.close(true);
				documentElement = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return policy;
	}

	/**
	 * Configures and returns the same client passed in; on any exception the trace is printed and
	 * the client keeps whatever was set before the failure.
	 */
	public ServiceClient setServiceClient(ServiceClient serviceClient, String operationName, String serviceUrl) {
		final int timeoutInMilliSeconds = 10000;

		Options options = null;
		HttpClient httpClient = null;
		Policy policy = null;
		StringBuilder actionUrl = null;
		String actionUrlStr = null;
		EndpointReference targetEPR = null;
		RampartConfig rampartConfig = null;
		MultiThreadedHttpConnectionManager connectionMgr = null;

		try {
			System.out.println("inside setting client Options");
			// Prepare WSO2 Secure data
			StringBuilder userNameBuff = new StringBuilder(WSConstants.SERVICE_USER_NAME);
			// Rampart user is the configured name, a pipe, then the service name: "svcuser" and
			// "OrderService" give "svcuser|OrderService".
			userNameBuff.append("|");
			userNameBuff.append(serviceClient.getAxisService().getName());
			rampartConfig = new RampartConfig();
			rampartConfig.setUser(userNameBuff.toString());
			rampartConfig.setPwCbClass(WSConstants.PWCB_CLASS_NAME);
			serviceClient.engageModule("rampart");
			policy = loadPolicy(WSConstants.RESOURCE_FOLDER_PATH+ "policy.xml");
			policy.addAssertion(rampartConfig);

			// Prepare Service Clients
			options = serviceClient.getOptions();

			options.setTimeOutInMilliSeconds(timeoutInMilliSeconds);
			options.setUseSeparateListener(false);
			options.setTransportInProtocol("http");
			options.setProperty("Sandesha2LastMessage", "true");
			options.setProperty("messageType",
					"application/echo+xml");
			options.setProperty("disableSoapAction", Boolean.FALSE);
			options.setSoapVersionURI("http://www.w3.org/2003/05/soap-envelope");
			options.setProperty("__CHUNKED__", "false");
			// Reuse option
			connectionMgr = new MultiThreadedHttpConnectionManager();
			httpClient = new HttpClient(connectionMgr);
			options.setProperty("REUSE_HTTP_CLIENT", "true");
			options.setProperty("CACHED_HTTP_CLIENT", httpClient);
			actionUrl = new StringBuilder();
			actionUrl.append(serviceUrl);
			actionUrl.append(operationName);
			actionUrlStr = actionUrl.toString();
			System.out.println("\n\n *********  endPointStr "+actionUrlStr);
			targetEPR = new EndpointReference(actionUrlStr);
			options.setTo(targetEPR);
			options.setAction(actionUrlStr);
			options.setProperty("rampartPolicy", policy);

			serviceClient.setOptions(options);
			System.out.println("complete option setting");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			options = null;
			targetEPR = null;
			actionUrl = null;
			httpClient = null;

			// Guarded separately because connectionMgr is still null if an exception came before
			// it was created.
			try {
				connectionMgr.deleteClosedConnections();
			} catch (Exception e) {
			}
			policy = null;
		}

		return serviceClient;

	}

}
