/*
 * Implements the key-mapping operations through a single shared instance, encoding each call as a
 * command string that is passed to sendCdmBroadcast. The key and every text value are escaped with
 * escapeArg so they stay inside single quotes. startActivity does the most work: it turns an
 * ApkInfo into a brace-delimited list of name:'value' pairs, including an extras array, and embeds
 * it after the quoted key.
 */
package com.rscja.system;

import android.content.Context;

import java.util.List;

class KeyMappingManageImpl extends KeyMappingManage {

	private KeyMappingManageImpl(Context context) {
		super(context);
	}


	private static KeyMappingManageImpl getInstance;

	public static KeyMappingManageImpl getInstance(Context context) {
		if (getInstance == null) {
			synchronized (KeyMappingManageImpl.class) {
				if (getInstance == null) {
					getInstance = new KeyMappingManageImpl(context);
				}
			}
		}
		return getInstance;
	}

	private static String escapeArg(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	@Override
	public void clearKeyMapping() {
		sendCdmBroadcast(context, "clearKeyMapping()");
	}

	@Override
	public void startActivity(String key, ApkInfo apkInfo) {

		// Both arguments are checked before any text is built, so a null key or a null ApkInfo
		// sends nothing and throws.
		if(key==null ||apkInfo==null)
			throw new IllegalArgumentException("Parameters cannot be null!");

		StringBuilder sb=new StringBuilder();
		sb.append("{");

		// Each optional field is added only when it is non-null, and each one ends with a comma.
		// The final trailing comma is removed further down.
		if(apkInfo.getPackageName()!=null)
			sb.append("package:'"+escapeArg(apkInfo.getPackageName())+"',");

		if(apkInfo.getClassName()!=null)
			sb.append("className:'"+escapeArg(apkInfo.getClassName())+"',");

		if(apkInfo.getAction()!=null)
			sb.append("action:'"+escapeArg(apkInfo.getAction())+"',");

		if(apkInfo.getCategory()!=null)
			sb.append("category:'"+escapeArg(apkInfo.getCategory())+"',");

		if(apkInfo.getMimeType()!=null)
			sb.append("mimeType:'"+escapeArg(apkInfo.getMimeType())+"',");

		// String.valueOf writes the uri as its toString text, whatever the type of the value
		// getUri returns.
		if(apkInfo.getUri()!=null)
			sb.append("uri:'"+escapeArg(String.valueOf(apkInfo.getUri()))+"',");

		List<ApkInfo.Extras> list=apkInfo.getExtras();
		if(list!=null && !list.isEmpty()){
			sb.append("extras:[");
			// Each extra becomes {i:n,key:'k',value:'v',type:t}, with commas only between entries.
			// Key and value pass through String.valueOf, so a null becomes the text null; the type
			// from getTyep is written unquoted.
			for(int i=0;i<list.size(); i++){
				ApkInfo.Extras data=list.get(i);
				sb.append("{");
				sb.append("i:"+i+",");
				sb.append("key:'"+escapeArg(String.valueOf(data.getKey()))+"',");
				sb.append("value:'"+escapeArg(String.valueOf(data.getValue()))+"',");
				sb.append("type:"+data.getTyep());
				sb.append("}");
				if(i<list.size()-1){
					sb.append(",");
				}
			}
			sb.append("],");
		}

		// Removes the trailing comma left by the last field. When no field was added, the builder
		// holds only { and the result is {}. For example, package com.a and one extra a=1 of type
		// 2 give {package:'com.a',extras:[{i:0,key:'a',value:'1',type:2}]}.
		if(sb.charAt(sb.length()-1)==','){
			sb.deleteCharAt(sb.length()-1);
		}
		sb.append("}");

		// The object text is not quoted or escaped again here, because its values were escaped as
		// they were added.
		sendCdmBroadcast(context, "kmStartActivity('" + escapeArg(key) + "'," + sb.toString() + ")");
	}

	@Override
	public void launchApplication(String key, String packageName) {
		sendCdmBroadcast(context, "kmLaunchApplication('" + escapeArg(key) + "','" + escapeArg(packageName) + "')");
	}

	@Override
	public void sendKeyCode(String key, String s) {
		sendCdmBroadcast(context, "kmSendKeyCode('" + escapeArg(key) + "','" + escapeArg(s) + "')");
	}

}
