/*
 * Describes a payable service provider with an id, name and code, plus optional category, logo,
 * format and usage text. The enabled and reversible flags start true and are only ever switched
 * off, by disable and markIrreversible. The provider also registers itself with the category it is
 * given.
 */
package fr.valvaren.model;

import app.config.TagConfig;
import app.recipient.AppUtils;
import app.recipient.http.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceProvider {

	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(ServiceProvider.class);

	private Integer id;
	private String name;
	private String code;
	private ServiceProviderCategory category;
	private boolean irreversible;
	private boolean disabled;
	private String logo;
	private String format;
	private String usage;

	public ServiceProvider(Integer id, String name, String code) {

		this.id = id;
		this.name = name;
		this.code = code;
		category = null;
		irreversible = false;
		disabled = false;
		usage = null;
		logo = null;
	}

	public void disable() {
		disabled = true;
	}

	public void markIrreversible() {
		this.irreversible = true;
	}

    public String getLogo() {
        return logo;
    }

    public String getName() {
		return name;
	}

    public ServiceProviderCategory getCategory() {
        return category;
    }

    public Integer getId() {
		return id;
	}

    public String getCode() {
        return code;
    }

    /**
     * Returns null when there is no non-empty logo. Otherwise it builds a GET URL from the logo
     * address with the configured private key added as the privatekey parameter.
     */
    public String buildLogoUrl() {

        if (hasLogo()) {
            Request req = Request.create("GET");
            req.setUrl(getLogo());
            req.addParam("privatekey", TagConfig.getInstance().getPrivateKey());
            return req.buildUrl();
        }
        return null;
    }

    public String getFormat() {
		return format;
	}
	public String getUsage() {
		return usage;
	}

	public boolean isEnabled() {
		return !disabled;
	}

	public boolean hasLogo() {
		return logo != null && !"".equals(logo);
	}

	public boolean isReversible() {
		return !irreversible;
	}

	public boolean hasFormat() {
		return format != null && !"".equals(format);
	}

	public boolean hasUsage() {
		return AppUtils.hasText(usage);
	}

	/**
	 * Also adds this provider to the category's list, so setting the same category twice lists the
	 * provider twice, and a null category throws NullPointerException.
	 */
	public void setCategory(ServiceProviderCategory category) {
		this.category = category;
		category.addProvider(this);
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	@Override
	public String toString() {
		// Flags print as 1 or 0, for example "/A:1 R:0" for an enabled irreversible provider, and
		// optional parts appear only when set.
		StringBuilder ret = new StringBuilder();

		ret.append("{TagServiceProvider: ");
		ret.append(id);
		ret.append(" -> (");
		ret.append(name);
		ret.append(" ");
		ret.append(code);
		ret.append(") ");
		ret.append("/A:");
		ret.append(isEnabled() ? "1" : "0");
		ret.append(" R:");
		ret.append(isReversible() ? "1" : "0");
		ret.append("/[");

		if (category != null) {
			ret.append("category:");
			ret.append(category.toString());
		}
		if (hasFormat()) {
			ret.append(" format:");
			ret.append(format);
		}
		if (hasUsage()) {
			ret.append(" usage:");
			ret.append(usage);
		}
		if (hasLogo()) {
			ret.append(" logo:");
			ret.append(logo);
		}
		ret.append("]}");

		return ret.toString();
	}

}
