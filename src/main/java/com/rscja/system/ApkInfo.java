/*
 * A plain bean that describes an activity target for a key, plus Extras as an immutable nested
 * value type. KeyMappingManage.startActivity takes one of these together with a key name.
 */
package com.rscja.system;

import java.util.List;

/**
 * The activity a mapped key starts: component, intent action, category, MIME type, data URI and
 * extras. Fields left null are not sent.
 */
public class ApkInfo {
	/**
	 * The package and class name together name an explicit component; action and category can
	 * describe the target instead.
	 */
	private String packageName;
	private String className;
	private String action;
	private String category;
	private String mimeType;
	private String uri;
	/**
	 * setExtras stores the given list reference and getExtras returns it as is, so later changes
	 * the caller makes to that list show through.
	 */
	private List<Extras> extras;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public List<Extras> getExtras() {
		return extras;
	}

	public void setExtras(List<Extras> extras) {
		this.extras = extras;
	}

	/**
	 * One intent extra: key, value and a number telling the value's type.
	 */
	public static class Extras {
		/**
		 * All three fields are final and set only in the constructor, so an Extras never changes
		 * after it is created.
		 */
		private final String key;
		private final String value;
		/**
		 * The field keeps the spelling tyep, and the public accessor getTyep is named after it.
		 */
		private final int tyep;

		public Extras(String key, String value, int tyep) {
			this.key = key;
			this.value = value;
			this.tyep = tyep;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		public int getTyep() {
			return tyep;
		}
	}
}
