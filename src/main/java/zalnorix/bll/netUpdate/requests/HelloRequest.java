/*
 * Builds the hello message that opens an update session, describing the subscription, reader
 * capabilities, device and updater from the shared UpdateProfile. Output nests as hello containing
 * session (subscription, update-token, properties, optional capabilities), then handheld, osdata
 * and android-data, then desktop with updater, profile and operating-system entries. Every value
 * is read from the profile while the XML is generated, so it reflects the profile as it stands
 * when xmlData() or xmlPath() first runs.
 */
package zalnorix.bll.netUpdate.requests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.UpdateProfile;

public class HelloRequest extends BaseRequest
{
	@Override
	public void _generateXML() throws IOException
	{
		// Generate neccessary data.

		final String deviceID = UpdateProfile.getSharedUpdateProfile().getSubscriptionID();
		// Reused in android-data and, joined with the version by a slash, in the desktop
		// operating-system tag, giving "Android OS/" followed by the profile's software version.
		final String deviceSystemName = "Android OS";
		final String deviceSystemVersion = UpdateProfile.getSharedUpdateProfile().getDeviceSoftwareVersion();
		final String deviceModel = ApplicationPDB.getDeviceName();
		final String NETUPDATE_VERSION = UpdateProfile.getSharedUpdateProfile().getNetUpdateVersion();

		// Unlike the goodbye and update requests, this one names UTF-8 in the XML head.
		xmlWriter.writeXMLHead("UTF-8");

		// hello
		List<String[]> temp = new ArrayList<String[]>();
		// The profile name prefixes the brand name with "android ", so a brand name of X yields
		// "android X".
		temp.add(new String[]
		{
				"profile-name", "android " + UpdateProfile.getSharedUpdateProfile().getApplicationBrandName()
		});
		temp.add(new String[]
		{
				"language", UpdateProfile.getSharedUpdateProfile().getLocale()
		});
		temp.add(DRYRUN_ATTR());
		xmlWriter.writeStartTag("hello", temp);

		// session
		xmlWriter.writeStartTag("session");

		// subscription
		List<String[]> temp1 = new ArrayList<String[]>();
		temp1.add(new String[]
		{
				"id", deviceID
		});
		temp1.add(new String[]
		{
				"source", "hard"
		});
		xmlWriter.writeEmptyTag("subscription", temp1);

		// update-token
		xmlWriter.writeEmptyTag("update-token", new String[]
		{
				"token", Integer.toString(5)
		});

		// properties
		xmlWriter.writeStartTag("properties");

		// property
		List<String[]> temp2 = new ArrayList<String[]>();
		// Each property is an empty element with key and value attributes; only the vreader
		// version is sent.
		temp2.add(new String[]
		{
				"key", "vreader-version"
		});
		temp2.add(new String[]
		{
				"value", String.valueOf(UpdateProfile.getSharedUpdateProfile().getvReaderVersion())
		});
		xmlWriter.writeEmptyTag("property", temp2);

		// close properties
		xmlWriter.writeCloseTag("properties");

		// The capabilities block appears only when at least one of the two capability versions is
		// positive; each capability inside is then written only for its own positive version, with
		// that number as its version attribute, so a zero or negative version leaves its entry
		// out.
		if (UpdateProfile.getSharedUpdateProfile().getjReaderMultiIssueLibrary() > 0
				|| UpdateProfile.getSharedUpdateProfile().getNewsOnDemand() > 0)
		{
			// Capabilities
			xmlWriter.writeStartTag("capabilities");

			// News on demand
			if (UpdateProfile.getSharedUpdateProfile().getNewsOnDemand() > 0)
			{
				// Capability
				List<String[]> temp3 = new ArrayList<String[]>();
				temp3.add(new String[]
				{
						"capability", "NewsOnDemand"
				});
				temp3.add(new String[]
				{
						"version", String.valueOf(UpdateProfile.getSharedUpdateProfile().getNewsOnDemand())
				});
				xmlWriter.writeEmptyTag("capability", temp3);
			}

			// Multi Issue Libary
			if (UpdateProfile.getSharedUpdateProfile().getjReaderMultiIssueLibrary() > 0)
			{
				// Capability
				List<String[]> temp3 = new ArrayList<String[]>();
				temp3.add(new String[]
				{
						"capability", "jReaderMultiIssueLibrary"
				});
				temp3.add(new String[]
				{
						"version", String.valueOf(UpdateProfile.getSharedUpdateProfile().getjReaderMultiIssueLibrary())
				});
				xmlWriter.writeEmptyTag("capability", temp3);
			}

			// close capabilities
			xmlWriter.writeCloseTag("capabilities");
		}

		// close session
		xmlWriter.writeCloseTag("session");

		// handheld
		xmlWriter.writeStartTag("handheld");
		xmlWriter.writeStartTag("osdata", new String[]
		{
				"ostype", "androidos"
		});

		List<String[]> temp3 = new ArrayList<String[]>();
		temp3.add(new String[]
		{
				"uniqueIdentifier", deviceID
		});
		// The name attribute carries the same subscription id as uniqueIdentifier.
		temp3.add(new String[]
		{
				"name", deviceID
		});
		temp3.add(new String[]
		{
				"systemName", deviceSystemName
		});
		temp3.add(new String[]
		{
				"systemVersion", deviceSystemVersion
		});
		temp3.add(new String[]
		{
				"model", deviceModel
		});
		xmlWriter.writeEmptyTag("android-data", temp3);
		xmlWriter.writeCloseTag("osdata");
		xmlWriter.writeCloseTag("handheld");

		// desktop
		xmlWriter.writeStartTag("desktop");
		// updater-version
		List<String[]> temp4 = new ArrayList<String[]>();
		// updater-version sends the NetUpdate version as both version and ignore-server-version,
		// and profile-version repeats the same pair from the same getter.
		temp4.add(new String[]
		{
				"version", NETUPDATE_VERSION
		});
		temp4.add(new String[]
		{
				"ignore-server-version", NETUPDATE_VERSION
		});
		xmlWriter.writeEmptyTag("updater-version", temp4);
		// profile-version
		List<String[]> temp5 = new ArrayList<String[]>();
		temp5.add(new String[]
		{
				"version", UpdateProfile.getSharedUpdateProfile().getNetUpdateVersion()
		});
		temp5.add(new String[]
		{
				"ignore-server-version", UpdateProfile.getSharedUpdateProfile().getNetUpdateVersion()
		});
		xmlWriter.writeEmptyTag("profile-version", temp5);
		// operating-system
		xmlWriter.writeEmptyTag("operating-system", new String[]
		{
				"os",
				deviceSystemName +"/"+ deviceSystemVersion
		});
		xmlWriter.writeCloseTag("desktop");
		xmlWriter.writeCloseTag("hello");
	}
}
