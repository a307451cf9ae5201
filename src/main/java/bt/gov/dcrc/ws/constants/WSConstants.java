/*
 * Reads the WssConfig resource bundle once at class initialization; a missing bundle or key makes
 * the class fail to initialize.
 */
package bt.gov.dcrc.ws.constants;

import java.util.ResourceBundle;

public class WSConstants {
	
	private static ResourceBundle bundle = ResourceBundle.getBundle("WssConfig");

	public static final String RESOURCE_FOLDER_PATH = bundle
			.getString("resource_folder_path");
	public static final String PWCB_CLASS_NAME = bundle
			.getString("pwcb_class_name");
	public static final String SERVICE_USER_NAME = bundle
			.getString("service_user_name");
   
}
