/*
 * Stand-in for the Device class of an org.ray.upnp UPnP library that no package registry serves
 * (written from this app's calls). It reads a UPnP device description over HTTP.
 */
package org.ray.upnp;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Device {
	protected static final int TIMEOUT_MS = 3000;
	
	public String deviceType = null;
	public String friendlyName = null;
	public String manufacturer = null;
	public String modelName = null;
	public String UDN = null;
	public String serialNumber = null;
	/** SAT>IP capabilities (X_SATIPCAP), e.g. "DVBS2-2,DVBT-1" */
	public String CAPS = null;
	
	/**
	 * Fetches the device description at locationUrl and reads the root device's fields.
	 * A description that cannot be fetched or parsed gives a Device whose fields stay null.
	 */
	public static Device createInstanceFromXML(String locationUrl) {
		Device device = new Device();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(locationUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			InputStream in = connection.getInputStream();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(in);
			in.close();
			NodeList devices = doc.getElementsByTagNameNS("*", "device");
			if (devices.getLength() > 0) {
				// the first "device" in document order is the root device; embedded ones follow it
				device.readFields((Element) devices.item(0));
			}
		} catch (Exception e) {
			// not reachable or not a description: nothing is known about the device
		} finally {
			if (null != connection) {
				connection.disconnect();
			}
		}
		return device;
	}
	
	protected void readFields(Element deviceElement) {
		for (Node node = deviceElement.getFirstChild(); null != node; node = node.getNextSibling()) {
			if (Node.ELEMENT_NODE != node.getNodeType()) {
				continue;
			}
			String name = node.getLocalName();
			String value = node.getTextContent().trim();
			if ("deviceType".equals(name)) {
				deviceType = value;
			} else if ("friendlyName".equals(name)) {
				friendlyName = value;
			} else if ("manufacturer".equals(name)) {
				manufacturer = value;
			} else if ("modelName".equals(name)) {
				modelName = value;
			} else if ("UDN".equals(name)) {
				UDN = value;
			} else if ("serialNumber".equals(name)) {
				serialNumber = value;
			} else if ("X_SATIPCAP".equals(name)) {
				CAPS = value;
			}
		}
	}
}
