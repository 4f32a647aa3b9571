// Stand-in for Twitter Kit: the API client. A service is any interface whose methods carry
// retrofit 1.x annotations (@GET/@POST with @Query, @Field and @Path parameters, a Callback last);
// each call is answered by the stand-in Twitter API for the client's session, and the callback
// hears the answer on the main looper.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.services.AccountService;
import com.twitter.sdk.android.core.services.FavoriteService;
import com.twitter.sdk.android.core.services.SearchService;
import com.twitter.sdk.android.core.services.StatusesService;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import retrofit.http.Field;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null.");
        }
        this.session = session;
    }

    public AccountService getAccountService() {
        return getService(AccountService.class);
    }

    public StatusesService getStatusesService() {
        return getService(StatusesService.class);
    }

    public FavoriteService getFavoriteService() {
        return getService(FavoriteService.class);
    }

    public SearchService getSearchService() {
        return getService(SearchService.class);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getService(Class<T> cls) {
        return (T) Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                call(method, args);
                return null;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void call(Method method, Object[] args) {
        String httpMethod;
        String path;
        if (method.isAnnotationPresent(GET.class)) {
            httpMethod = "GET";
            path = method.getAnnotation(GET.class).value();
        } else if (method.isAnnotationPresent(POST.class)) {
            httpMethod = "POST";
            path = method.getAnnotation(POST.class).value();
        } else {
            throw new IllegalArgumentException("No HTTP method annotation on " + method);
        }
        Map<String, String> params = new HashMap<>();
        Callback<Object> callback = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Callback) {
                callback = (Callback<Object>) args[i];
            } else if (args[i] != null) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof Query) {
                        params.put(((Query) annotation).value(), String.valueOf(args[i]));
                    } else if (annotation instanceof Field) {
                        params.put(((Field) annotation).value(), String.valueOf(args[i]));
                    } else if (annotation instanceof Path) {
                        path = path.replace("{" + ((Path) annotation).value() + "}", String.valueOf(args[i]));
                    }
                }
            }
        }

        Object data = null;
        TwitterException error = null;
        try {
            // Unlike Retrofit's callback methods, which send the request on a background executor,
            // this request runs on the calling thread. A call from the main thread therefore
            // blocks it, for up to 15 seconds on the first call after start.
            data = StandInTwitterApi.answer(session, httpMethod, path, params);
        } catch (TwitterApiException e) {
            error = e;
        }
        if (callback != null) {
            final Callback<Object> finalCallback = callback;
            final Object finalData = data;
            final TwitterException finalError = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (finalError != null) {
                        finalCallback.failure(finalError);
                    } else {
                        finalCallback.success(new Result<Object>(finalData));
                    }
                }
            });
        }
    }
}
