/*
 * Turns a Volley string response into an object of the class given at construction, then passes it
 * with a ResponseArgs to the two-argument onResponse, whose base version only logs it. If the
 * target class carries DeserializerAnnotation, Gson is built with an instance of the annotation's
 * class registered as the type adapter. For an array class the component type is checked and
 * registered instead. Without the annotation, plain Gson is used. The args passed on are those
 * from the last setResponseArgs call, or a fresh ResponseArgs with IsFromCache false if none was
 * set.
 */
package com.lordalio.datahub.lib.request;

import com.lordalio.datahub.lib.DeserializerAnnotation;
import com.lordalio.datahub.lib.LogUtils;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.InvocationTargetException;

public class ResponseListener<T> implements Response.Listener<String> {

	private final String TAG = "ResponseListener";

	private final String DESERIALIZER = "Deserializer";

	private Class<T> _clazz;

	private ResponseArgs _responseArgs;

	public ResponseListener(Class<T> clazz) {
		_clazz = clazz;
	}

	public void setResponseArgs(ResponseArgs responseArgs) {
		_responseArgs = responseArgs;
	}
	
	public Class<T> getClazz() {
		return _clazz;
	}

	@Override
	public final void onResponse(String content) {
		T response = null;
		try {
			DeserializerAnnotation annotation = null;

			/*
			 * For array types the deserializer annotation is read from the
			 * component type instead of the array class itself.
			 */
			Class<?> componentType = _clazz.getComponentType();
			if (componentType != null) {
				annotation = componentType
						.getAnnotation(DeserializerAnnotation.class);
			} else {
				annotation = _clazz.getAnnotation(DeserializerAnnotation.class);
			}
			
			if (annotation != null) {
				response = new GsonBuilder().registerTypeAdapter(componentType==null?_clazz:componentType,
						annotation.clazz().getDeclaredConstructor().newInstance()).create().fromJson(content, _clazz);
			} else {
				response = new Gson().fromJson(content, getClazz());
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			// A deserializer class without a no-argument constructor falls back to plain Gson; the
			// other reflection failures leave response null, so null is delivered.
			response = new Gson().fromJson(content, getClazz());
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		onResponse(response, _responseArgs == null ? new ResponseArgs() : _responseArgs);
	}

	public void onResponse(T response, ResponseArgs responseArgs) {
		LogUtils.d(TAG, String.valueOf(response));
	};

}
