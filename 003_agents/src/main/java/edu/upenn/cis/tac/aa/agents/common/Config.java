package edu.upenn.cis.tac.aa.agents.common;

import edu.upenn.cis.tac.aa.agents.quakagent.adSelector.AdSelector;
import edu.upenn.cis.tac.aa.agents.quakagent.bidder.Bidder;
import edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator.ValueEstimator;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The agent's settings: the file named by the config system property (-Dconfig=path), else
 * quaktac.properties on the classpath. The bidder, adSelector and valueEstimator keys name the
 * module classes within their packages.
 */
public class Config {
	static final String MODULES = "edu.upenn.cis.tac.aa.agents.quakagent.";

	Log log;
	Properties props = new Properties();

	public Config(Log lg) {
		log = lg;
		String path = System.getProperty("config");
		try (InputStream in = path != null ? new FileInputStream(path)
				: Config.class.getResourceAsStream("/quaktac.properties")) {
			props.load(in);
		} catch (Exception e) {
			log.severe("Config", "Config", "Failed to read config " + path + ": " + e.getMessage());
		}
	}

	/** null when the key is missing. */
	public String getProperty(String key) {
		return props.getProperty(key);
	}

	public Bidder getBidder() {
		return (Bidder) create("bidder", "bidder");
	}

	public AdSelector getAdSelector() {
		return (AdSelector) create("adSelector", "adSelector");
	}

	public ValueEstimator getValueEstimator() {
		return (ValueEstimator) create("valueEstimator", "valueEstimator");
	}

	/** A new instance of the class the key names in the package. */
	protected Object create(String key, String pkg) {
		String name = getProperty(key);
		try {
			return Class.forName(MODULES + pkg + "." + name).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			log.severe("Config", "create", "Cannot create " + key + " " + name + ": " + e);
			throw new IllegalArgumentException("config: cannot create " + key + " " + name, e);
		}
	}
}
