/*
 * Keeps an ordered list of routes, each a format split into segments plus its callback. map
 * appends a route; paramsForUrl splits the path the same way and returns the first route whose
 * segments match, with a fresh parameter map. isInRoutes runs the same lookup and turns the
 * not-found exception into false. The one shared instance is created on first use.
 */
package us.elrotro.conferenceapp2.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps action paths such as "speakers/12" to the callback of a route format such as
 * "speakers/:moduleType". Segments starting with ':' take any value and hand it on, under their
 * name, in the route's parameters.
 */
public class Router {

    private static Router sharedRouter;

    /**
     * Searched in the order the routes were mapped, so when two formats match the same path, the
     * one mapped first wins.
     */
    private final List<Route> routes = new ArrayList<>();

    public static synchronized Router sharedRouter() {
        if (sharedRouter == null) {
            sharedRouter = new Router();
        }
        return sharedRouter;
    }

    /**
     * What a route runs, with the parameters read from the action path.
     */
    public abstract static class RouterCallback {
        public abstract void run(Map<String, String> params);
    }

    public static class RouteNotFoundException extends Exception {
        private static final long serialVersionUID = 1L;

        public RouteNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * The route that an action path matched, and the parameters read from it (a new map for each
     * call, so that callers may add to it).
     */
    public static class RouterParams {
        public Map<String, String> openParams;
        public RouterCallback callback;

        RouterParams(Map<String, String> openParams, RouterCallback callback) {
            this.openParams = openParams;
            this.callback = callback;
        }
    }

    private static class Route {
        final String[] segments;
        final RouterCallback callback;

        Route(String[] segments, RouterCallback callback) {
            this.segments = segments;
            this.callback = callback;
        }
    }

    public void map(String format, RouterCallback callback) {
        routes.add(new Route(split(format), callback));
    }

    public boolean isInRoutes(String url) {
        try {
            paramsForUrl(url);
            return true;
        } catch (RouteNotFoundException e) {
            return false;
        }
    }

    public RouterParams paramsForUrl(String url) throws RouteNotFoundException {
        // A null path matches nothing and ends in the exception, like an unknown one.
        if (url != null) {
            String[] parts = split(url);
            for (Route route : routes) {
                Map<String, String> params = match(route, parts);
                if (params != null) {
                    return new RouterParams(params, route.callback);
                }
            }
        }
        throw new RouteNotFoundException("No route found for url " + url);
    }

    private static Map<String, String> match(Route route, String[] parts) {
        // Segment counts must be equal: speakers/:moduleType matches speakers/12 but never
        // speakers or speakers/12/x.
        if (route.segments.length != parts.length) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            String segment = route.segments[i];
            if (segment.startsWith(":")) {
                // The name without ':' becomes the key, so speakers/12 yields {moduleType=12};
                // literal segments compare case-sensitively.
                params.put(segment.substring(1), parts[i]);
            } else if (!segment.equals(parts[i])) {
                return null;
            }
        }
        return params;
    }

    private static String[] split(String path) {
        // Leading and trailing slashes and spaces are dropped, so /speakers/12/ splits like
        // speakers/12. An empty or all-slash path gives zero segments and matches only a format
        // that also splits to zero.
        String trimmed = path.trim();
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
    }
}
