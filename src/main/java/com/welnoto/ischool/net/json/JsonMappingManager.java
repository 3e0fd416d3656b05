/*
 * Fills IJsonModel objects from org.json data by reflection. For each class, a ModelMapping is
 * built once and cached. It records each field from ClassExtensions.getAllDeclaredFields that is
 * not static, final or marked JsonIgnore, with its lowercase key names and its kind: simple value,
 * nested model or list. fillModel matches those names against the JSON keys ignoring case, writes
 * the matched fields, recurses into nested models and model list items, and then calls the
 * optional onAfterFillJsonModel hook.
 */
package com.welnoto.ischool.net.json;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.common.ClassExtensions;
import com.welnoto.ischool.common.CrashReportException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMappingManager {
	private static final String TAG = JsonMappingManager.class.getName();

	static class ModelMapping {
		public Class<?> mappedType;
		public ModelProperty[] properties;
		public Method customFill;

		public ModelMapping(Class<?> type) {
			mappedType = type;
			// A class with JsonCustomFill but no onAfterFillJsonModel(JSONObject) is reported and
			// still mapped; customFill stays null, so no hook runs.
			JsonCustomFill customFill = type
					.getAnnotation(JsonCustomFill.class);
			if (customFill != null) {
				this.customFill = ClassExtensions.getDeclaredMethod(type,
						"onAfterFillJsonModel", JSONObject.class);
				if (this.customFill == null) {
					CrashReport
							.postCatchedException(new CrashReportException(type
									.getName()
									+ " 指定了JsonCustomFill属性，但未实现onAfterFillJsonModel方法！",
									new RuntimeException()));
				} else {
					this.customFill.setAccessible(true);
				}
			}
			LinkedList<ModelProperty> properties = new LinkedList<ModelProperty>();

			for (Field field : ClassExtensions.getAllDeclaredFields(type)) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod))
					continue; // static or final fields are ignored
				if (field.getAnnotation(JsonIgnore.class) != null)
					continue;
				// The model check comes first, so a field whose type implements IJsonModel is a
				// nested model even if it also carries JsonList.
				boolean isModel = IJsonModel.class.isAssignableFrom(field
						.getType());
				JsonList jsonList = isModel ? null : field
						.getAnnotation(JsonList.class);
				int propertyType = isModel ? 1 : (jsonList != null ? 2 : 0); // 0简单，1对象，2列表
				field.setAccessible(true);

				// 记录
				ModelProperty mpinfo = new ModelProperty();
				JsonAlias alias = field.getAnnotation(JsonAlias.class);
				// Names are lowercased here because fillModel compares them with lowercased JSON
				// keys; alias text is not trimmed, so "a, b" yields "a" and " b".
				if (alias == null)
					mpinfo.aliasNames = new String[] { field.getName()
							.toLowerCase() };
				else
					mpinfo.aliasNames = String.join(",", alias.value()).toLowerCase().split(",");
				mpinfo.property = field;
				mpinfo.propertyType = propertyType;
				mpinfo.listItemType = propertyType == 2 ? jsonList.itemType()
						: null;
				properties.add(mpinfo);
			}

			this.properties = properties.toArray(new ModelProperty[properties
					.size()]);
		}
	}

	static class ModelProperty {

		public String[] aliasNames;
		public Field property;
		public int propertyType; // 值：0简单，1对象，2列表
		public Class<?> listItemType;

		public boolean listItemIsModel() {
			return listItemType != null
					&& IJsonModel.class.isAssignableFrom(listItemType);
		}

		public Object getProperty(Object model) {
			try {
				return property.get(model);
			} catch (Exception e) {
				e.printStackTrace();
				CrashReport
						.postCatchedException(new CrashReportException(
								"不能读取字段" + property.getName() + "的值", e));
				return null;
			}
		}

		/**
		 * Reflection failures are printed and reported rather than thrown, so a failed write
		 * leaves the field unchanged.
		 */
		public void setProperty(Object model, Object value) {
			try {
				property.set(model, value);
			} catch (Exception e) {
				e.printStackTrace();
				CrashReport
						.postCatchedException(new CrashReportException(
								"不能设置字段" + property.getName() + "的值", e));
			}
		}
	}

	/**
	 * Cache of mappings by class, guarded by locking on the map itself; entries are never removed.
	 */
	private static final HashMap<Class<?>, ModelMapping> mModelMappings = new HashMap<Class<?>, JsonMappingManager.ModelMapping>();

	private static ModelMapping getModelMapping(Class<?> type) {
		// The lookup and insert share one lock, so concurrent first calls for a class build its
		// mapping only once.
		synchronized (mModelMappings) {
			ModelMapping mapping = mModelMappings.get(type);
			if (mapping == null) {
				mapping = new ModelMapping(type);
				mModelMappings.put(type, mapping);
			}
			return mapping;
		}
	}

	/**
	 * 填充数据
	 * 
	 * @param model
	 * @param jsonObject
	 */
	public static void fillModel(IJsonModel model, JSONObject jsonObject) {
		final String className = model.getClass().getName();
		ModelMapping mapping = getModelMapping(model.getClass());
		ModelProperty[] properties = mapping.properties;

		// Maps each lowercased key to its original spelling; if keys differ only in case, the one
		// iterated last is kept.
		HashMap<String, String> keyMaps = new HashMap<String, String>();
		Iterator<String> keyIterator = jsonObject.keys();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			keyMaps.put(key.toLowerCase(), key);
		}

		for (ModelProperty property : properties) {
			// 获取实际的key
			String key = null;
			// Aliases are tried in order and the first key present wins; if none is present, the
			// field keeps its current value.
			for (String aliasName : property.aliasNames) {
				if (keyMaps.containsKey(aliasName)) {
					key = keyMaps.get(aliasName);
					break;
				}
			}
			if (key == null)
				continue;

			Field field = property.property;
			if (property.propertyType == 0) { // 普通
				// A field type the typed reader does not support throws a RuntimeException out of
				// fillModel.
				Object value = JSONObjectExtensions.getByType(jsonObject, key,
						field.getType());
				property.setProperty(model, value);
			} else if (property.propertyType == 1) { // 继承自IJsonModel的模型
				Object fieldModel = null;
				try {
					// A new no-argument instance replaces any existing value and is assigned even
					// when the JSON value is not an object, in which case it stays unfilled.
					fieldModel = field.getType().newInstance();
				} catch (Exception e) {
					e.printStackTrace();
					CrashReport.postCatchedException(new CrashReportException(
							"不能创建" + className + "的字段实例", e));
				}
				property.setProperty(model, fieldModel);
				JSONObject fieldObj = jsonObject.optJSONObject(key);
				if (fieldObj != null)
					fillModel((IJsonModel) fieldModel, fieldObj);
			} else if (property.propertyType == 2) { // 列表
				// The empty list is assigned before the array is checked, so a key holding a
				// non-array value still yields an empty list.
				List<Object> list = new LinkedList<Object>();
				property.setProperty(model, list);
				JSONArray jsonArray = jsonObject.optJSONArray(key);
				if (jsonArray == null)
					continue;
				final boolean listItemIsModel = property.listItemIsModel();
				for (int i = 0; i < jsonArray.length(); i++) {
					Object realItem = null;
					if (listItemIsModel) {
						JSONObject item = jsonArray.optJSONObject(i);

						// 创建对象实例
						try {
							realItem = property.listItemType.newInstance();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A non-object array element gives item null; the new instance is then
						// added unfilled.
						if (item != null)
							JsonMappingManager.fillModel((IJsonModel) realItem,
									item);
					} else {

						// Uses the simple-field type rules, so in an Integer list the element "12"
						// gives 12 and "x" gives 0.
						realItem = JSONArrayExtensions.getByType(jsonArray, i,
								property.listItemType);
					}
					list.add(realItem);
				}
			}
		}
		// 如果自定义了填充方法，则触发之
		if (mapping.customFill != null) {
			try {
				// Runs after every field, including nested models whose own hooks already ran, and
				// receives the same JSON object; its exceptions are reported, not rethrown.
				mapping.customFill.invoke(model, jsonObject);
			} catch (Exception e) {
				CrashReport
						.postCatchedException(new CrashReportException(mapping
								.mappedType.getName()
								+ " 的JsonCustomFill异常", e));
			}
		}
	}

	public static void fillModel(IJsonModel model, String json) {
		JSONObject obj;
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			obj = null;
			e.printStackTrace();
		}
		fillModel(model, obj);
	}

	/**
	 * 根据json列表数据返回指定模型的对象列表
	 * 
	 * @param type
	 * @param jsonArray
	 * @return
	 */
	public static <T extends IJsonModel> List<T> getModelListByJsonArray(
			Class<T> type, JSONArray jsonArray) {
		final int length = jsonArray.length();
		List<T> list = new LinkedList<T>();
		for (int i = 0; i < length; i++) {
			try {
				// Each element gets a new instance filled from its object. Any exception,
				// including one caused by an element that is not an object, is reported and ends
				// the loop, so the list holds only the models before it.
				T model = type.newInstance();
				JsonMappingManager.fillModel(model,
						jsonArray.optJSONObject(i));
				list.add(model);
			} catch (Exception e) {
				CrashReport.postCatchedException(new CrashReportException(e));
				break;
			}
		}
		return list;
	}
}
