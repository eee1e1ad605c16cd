/*
 * Finds an API method by name and by the runtime types of the arguments through reflection, then
 * invokes it on the Retrofit proxy. requestSync runs the call on the calling thread and yields
 * null on any failure. requestAsync enqueues it and reports to a RestCallback. Both paths pass the
 * body through readBody. Each client builds its own Retrofit instance but shares one OkHttpClient,
 * Gson and main-thread Handler with all others.
 */
package com.sydato.android.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sydato.android.R;
import com.sydato.android.util.ToastUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Calls a method of a Retrofit service by name and hands the answer to a RestCallback on the main
 * thread. An answer the service leaves raw (ResponseBody) is read into the response class when one
 * is given. The system property "backend.url" sends every request to that server instead, keeping
 * the path of the base URL.
 */
public class RestClient {
    public static final String BACKEND_URL_PROPERTY = "backend.url";
    private static final String DEFAULT_BASE_URL = "https://builder.example/";

    private static final OkHttpClient sHttpClient = new OkHttpClient();
    private static final Gson sGson = new Gson();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set as Retrofit's callbackExecutor below, so enqueued callbacks are posted to the main
     * looper.
     */
    private static final Executor sMainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            sMainHandler.post(command);
        }
    };

    private final Retrofit mRetrofit;
    private final Class<?> mResponseClass;
    private RestCallback mCallback;

    public interface RestCallback {
        void onSuccess(Response<Object> response);

        void onFailure(Response<Object> response);

        void onFailure(Throwable t);
    }

    public RestClient(String baseUrl, Class<?> responseClass, RestCallback callback) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL.
        HttpUrl url = HttpUrl.get(baseUrl);
        // The property is read each time a client is built, so changing it affects only clients
        // created afterwards.
        String backendUrl = System.getProperty(BACKEND_URL_PROPERTY);
        if (!TextUtils.isEmpty(backendUrl)) {
            HttpUrl backend = HttpUrl.get(backendUrl);
            url = url.newBuilder().scheme(backend.scheme()).host(backend.host()).port(backend.port()).build();
        }
        mRetrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(sHttpClient)
                .addConverterFactory(GsonConverterFactory.create(sGson))
                .callbackExecutor(sMainExecutor)
                .build();
        mResponseClass = responseClass;
        // May be null for the constructors without a callback. The three-argument requestAsync
        // uses whatever this holds when it is called.
        mCallback = callback;
    }

    public RestClient(String baseUrl, RestCallback callback) {
        this(baseUrl, null, callback);
    }

    public RestClient(String baseUrl, Class<?> responseClass) {
        this(baseUrl, responseClass, null);
    }

    public RestClient(Class<?> responseClass) {
        this(DEFAULT_BASE_URL, responseClass, null);
    }

    public Retrofit getClient() {
        return mRetrofit;
    }

    public void setCallback(RestCallback callback) {
        mCallback = callback;
    }

    public void requestAsync(Class<?> apiClass, String methodName, Object... args) {
        requestAsync(apiClass, methodName, mCallback, args);
    }

    public void requestAsync(Class<?> apiClass, String methodName, final RestCallback callback, Object... args) {
        call(apiClass, methodName, args).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Non-2xx answers go to onFailure(Response) without their body being read.
                if (!response.isSuccessful()) {
                    callback.onFailure(response);
                    return;
                }
                try {
                    // The converted body is rewrapped with the raw response, so status and headers
                    // stay available.
                    callback.onSuccess(Response.success(readBody(response.body()), response.raw()));
                } catch (IOException e) {
                    // A failure to read a raw body into the response class counts as a failure.
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network errors and errors from Retrofit's own conversion arrive here.
                callback.onFailure(t);
            }
        });
    }

    /**
     * Blocks; call it off the main thread. Returns the body, or null when the call fails.
     */
    public Object requestSync(Class<?> apiClass, String methodName, Object... args) {
        try {
            Response<Object> response = call(apiClass, methodName, args).execute();
            // A non-2xx answer and an IOException both give null, so callers cannot tell them
            // apart.
            return response.isSuccessful() ? readBody(response.body()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public void onApiCallFailure(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            ToastUtil.showToastBottom(context, R.string.REST_CALL_FAILED);
        } else {
            ToastUtil.showToastBottom(context, message);
        }
    }

    private Object readBody(Object body) throws IOException {
        // Converts only raw bodies when a class is set. Bodies already typed by
        // GsonConverterFactory pass through unchanged. ResponseBody.string() reads the whole
        // stream, which can be consumed once.
        if (mResponseClass != null && body instanceof ResponseBody) {
            return sGson.fromJson(((ResponseBody) body).string(), mResponseClass);
        }
        return body;
    }

    /**
     * The service method of that name whose parameters take the given arguments.
     */
    @SuppressWarnings("unchecked")
    private Call<Object> call(Class<?> apiClass, String methodName, Object[] args) {
        Object service = mRetrofit.create(apiClass);
        // The first method that matches both name and arguments wins; overloads are told apart
        // only by the runtime argument types.
        for (Method method : apiClass.getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                try {
                    // Exceptions thrown inside the proxy come wrapped in InvocationTargetException
                    // and are rethrown unchecked.
                    return (Call<Object>) method.invoke(service, args);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Reached when no overload fits. For example, an Integer argument for a long parameter
        // fails, because Integer is not an instance of Long.
        throw new IllegalArgumentException("No " + apiClass.getSimpleName() + "." + methodName + " for these arguments");
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            // Boxes int, boolean and long so isInstance can test the boxed arguments. Other
            // primitive types stay as they are, and isInstance of a primitive class is false for
            // every object.
            if (type == int.class) {
                type = Integer.class;
            } else if (type == boolean.class) {
                type = Boolean.class;
            } else if (type == long.class) {
                type = Long.class;
            }
            // A null argument fits any reference parameter but no primitive one.
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
