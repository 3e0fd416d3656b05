/*
 * Collects named form fields holding text or files and serializes them as a request body for
 * WebClient. When any field holds a File the body is multipart/form-data with a random boundary
 * made per instance, written in the order names were first added; otherwise it is an
 * application/x-www-form-urlencoded string. getContentType and writeToStream both choose the
 * format through hasFileType, so adding or removing a file field between the two calls makes them
 * disagree.
 */
package com.welnoto.ischool.net.volley;

import android.text.TextUtils;

import com.welnoto.ischool.common.Path;
import com.welnoto.ischool.util.CoderHelper;
import com.welnoto.ischool.util.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WebFormData {
	/**
	 * Holds either a String or a File; contentType is set only for files.
	 */
	private class FieldData {
		public Object value;
		public String contentType;

		public boolean isFile() {
			return value instanceof File;
		}

		public String getFilePath() {
			return ((File) value).getAbsolutePath();
		}
	}

	private String mMultipartFormContentType = null;
	private String mMultipartFormBoundary = null;
	/**
	 * Keyed by field name; each list keeps its values in the order they were added.
	 */
	private Map<String, LinkedList<FieldData>> mFields = new HashMap<String, LinkedList<FieldData>>();
	/**
	 * Names in first-insertion order; only multipart output reads it.
	 */
	private List<String> mFieldsIndex = new LinkedList<String>();
	private String mEncoding = "utf-8";
	private boolean mEscapeValue = true;

	public WebFormData() {
		this("utf-8");
	}

	public WebFormData(String encoding) {
		// The UUID keeps the boundary from appearing in field data; the body delimits parts with
		// "--" plus the id, while the header names the bare id, as multipart requires.
		String uniqueID = "----------" + UUID.randomUUID().toString();
		mMultipartFormBoundary = "--" + uniqueID;
		mMultipartFormContentType = "multipart/form-data; boundary=" + uniqueID;
		mEncoding = encoding;
	}

	public String getEncoding() {
		return mEncoding;
	}

	public void setEncoding(String encoding) {
		this.mEncoding = encoding;
	}

	public boolean isEscapeValue() {
		return mEscapeValue;
	}

	/**
	 * 是否在输出时对值进行转义
	 */
	public void setEscapeValue(boolean escapeValue) {
		this.mEscapeValue = escapeValue;
	}

	/**
	 * Must be read in the same state as writeToStream, since both depend on whether any File field
	 * exists.
	 */
	public String getContentType() {
		return hasFileType() ? mMultipartFormContentType : "application/x-www-form-urlencoded";
	}

	/**
	 * 获取文本字段数据
	 *
	 * @param name
	 * @return 文本字段数据
	 */
	public List<String> getTextField(String name) {
		// Returns null for an unknown name, and an empty list when the name holds only files.
		List<FieldData> fieldValues = mFields.get(name);

		if (fieldValues == null) {
			return null;
		}

		List<String> values = new LinkedList<String>();

		for (FieldData t : fieldValues) {
			if (!t.isFile()) {
				values.add((String) t.value);
			}
		}

		return values;
	}

	/**
	 * 获取文件字段数据
	 *
	 * @param name
	 * @return 文件字段数据
	 */
	public List<File> getFileField(String name) {
		List<FieldData> fieldValues = mFields.get(name);

		if (fieldValues == null) {
			return null;
		}

		List<File> values = new LinkedList<File>();

		for (FieldData t : fieldValues) {
			if (t.isFile()) {
				values.add((File) t.value);
			}
		}

		return values;
	}

	/**
	 * 设置表单字段
	 *
	 * @param name
	 * @param value
	 * @param canOverride
	 *            是否允许覆盖
	 */
	public void setField(String name, String value, boolean canOverride) {
		setFieldInternal(name, value, null, canOverride);
	}

	/**
	 * 设置表单字段
	 *
	 * @param name
	 * @param value
	 */
	public void setField(String name, String value) {
		setFieldInternal(name, value, null, true);
	}

	/**
	 * 设置表单字段
	 *
	 * @param name
	 * @param fileName
	 * @param contentType
	 *            没有设置时使用默认
	 * @param canOverride
	 *            是否允许覆盖
	 */
	public void setField(String name, File fileName, String contentType, boolean canOverride) {
		setFieldInternal(name, fileName, contentType, canOverride);
	}

	/**
	 * 设置表单字段
	 *
	 * @param name
	 * @param fileName
	 * @param contentType
	 *            没有设置时使用默认
	 */
	public void setField(String name, File fileName, String contentType) {
		setFieldInternal(name, fileName, contentType, true);
	}

	/**
	 * 设置表单字段
	 *
	 * @param name
	 * @param fileName
	 */
	public void setField(String name, File fileName) {
		setFieldInternal(name, fileName, null, true);
	}

	/**
	 * A new name is added to mFieldsIndex once. With canOverride false the value is appended, so
	 * setField("id","1",false) then setField("id","2",false) sends both values.
	 */
	public void setFieldInternal(String name, Object value, String contentType, boolean canOverride) {
		LinkedList<FieldData> fieldValues = mFields.get(name);

		if (fieldValues == null) {
			fieldValues = new LinkedList<FieldData>();
			mFields.put(name, fieldValues);
			mFieldsIndex.add(name);
		} else if (canOverride) {
			fieldValues.clear();
		}

		FieldData field = new FieldData();
		field.value = value;

		if (field.isFile()) {
			// An explicit contentType wins; otherwise one is chosen from the file extension.
			field.contentType = contentType == null ? getContentTypeByFile(field.getFilePath()) : contentType;
		}

		fieldValues.add(field);
	}

	/**
	 * 删除表单字段
	 *
	 * @param name
	 */
	public void removeField(String name) {
		// Null or empty names throw.
		if (TextUtils.isEmpty(name)) {
			throw new IllegalArgumentException("fieldName null");
		}

		LinkedList<FieldData> item = mFields.remove(name);

		if (item != null) {
			// Removes the single index entry and keeps the order of the rest.
			for (int i = 0; i < mFieldsIndex.size(); i++) {
				if (mFieldsIndex.get(i).equals(name)) {
					mFieldsIndex.remove(i);
					break;
				}
			}
		}
	}

	private boolean hasFileType() {
		boolean hasFile = false;

		for (Map.Entry<String, LinkedList<FieldData>> item : mFields.entrySet()) {
			for (FieldData t : item.getValue()) {
				if (t.isFile()) {
					hasFile = true;
					break;
				}
			}

			if (hasFile) {
				break;
			}
		}

		return hasFile;
	}

	/**
	 * 将表单数据写入流中
	 *
	 * @param outStream
	 */
	public void writeToStream(OutputStream outStream) {
		if (mEncoding == null) {
			throw new RuntimeException("请先调用setEncoding");
		}

		boolean hasFileType = hasFileType();

		try {
			if (hasFileType) {// Content-Type=multipart/form-data

				byte[] buffer = new byte[4096];

				// Each value becomes its own part, so a name with two values yields two parts with
				// the same name.
				for (String name : mFieldsIndex) {
					for (FieldData item : mFields.get(name)) {
						StringBuilder bBuffer = new StringBuilder();

						if (!item.isFile()) {
							bBuffer.append(mMultipartFormBoundary);
							bBuffer.append(String.format("\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n", name,
									item.value));
							outStream.write(bBuffer.toString().getBytes(mEncoding));
						} else {
							File file = (File) item.value;

							if (!file.exists()) {
								// Checked per file while writing, so earlier parts may already be
								// in the stream when this is thrown.
								throw new IOException("文件不存在：" + file.getAbsolutePath());
							}

							bBuffer.append(mMultipartFormBoundary);
							bBuffer.append(String.format(
									"\r\nContent-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\nContent-Type: %s\r\n\r\n",
									name, file.getName(), item.contentType));
							outStream.write(bBuffer.toString().getBytes(mEncoding));

							FileInputStream in = new FileInputStream(file);

							try {
								int n;

								while ((n = in.read(buffer)) > 0) {
									outStream.write(buffer, 0, n);
								}
							} finally {
								CoderHelper.close(in);
							}

							outStream.write("\r\n".getBytes(mEncoding));
						}
					}
				}

				// The closing delimiter is the boundary followed by "--".
				outStream.write((mMultipartFormBoundary + "--").getBytes(mEncoding));
			} else {// Content-Type=application/x-www-form-urlencoded
				StringBuilder body = new StringBuilder();

				// This walks the HashMap, so fields in the URL-encoded body do not follow
				// insertion order.
				for (Map.Entry<String, LinkedList<FieldData>> item : mFields.entrySet()) {
					for (FieldData t : item.getValue()) {
						if (body.length() > 0) {
							body.append("&");
						}

						String value;

						// With escaping off, names and values go out as given, so an "&" or "="
						// inside them changes how the body parses.
						if (!mEscapeValue) {
							value = (String) t.value;
						} else {
							// Null or empty values encode to "", so a null field is sent as
							// "name=".
							value = TextUtils.isEmpty((String) t.value) ? "" : URLEncoder.encode((String) t.value, mEncoding);
						}

						body.append(String.format("%s=%s", mEscapeValue ? URLEncoder.encode(item.getKey(), mEncoding) : item.getKey(),
								value));
					}
				}

				outStream.write(body.toString().getBytes(mEncoding));
			}

			outStream.flush();
		} catch (IOException e) {
			// IOExceptions, including the missing-file one, reach the caller wrapped in a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}

	private String getContentTypeByFile(String filePath) {
		String ext = StringHelper.isNullOrEmpty(filePath) ? null : Path.getExtension(filePath);
		String contentType = "application/octet-stream";

		if (!TextUtils.isEmpty(ext)) {
			// Drops the first character of the extension Path returns and lowercases it, so ".JPG"
			// becomes "jpg" and maps to image/jpeg; unknown extensions keep
			// application/octet-stream.
			ext = ext.substring(1).toLowerCase();

			switch (ext) {
			case "jpg":
				contentType = "image/jpeg";
				break;
			case "jpeg":
			case "png":
			case "gif":
			case "bmp":
				contentType = "image/" + ext;
				break;
			case "txt":
				contentType = "text/plain";
				break;
			case "avi":
			case "asf":
			case "wmv":
			case "mp4":
			case "rm":
			case "rmvb":
			case "3gp":
			case "mpg":
			case "mov":
			case "flv":
				contentType = "video/" + ext;
				break;
			case "wma":
			case "mp3":
			case "wav":
				contentType = "audio/" + ext;
				break;
			}
		}

		return contentType;
	}
}
