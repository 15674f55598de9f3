/*
 * Backs a real GoogleMap with dynamic proxies that record every call as Rec trees; the app's
 * listeners run only when a test calls clickMarker or clickMap, never on their own.
 */
package standin;

import android.os.IInterface;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import java.lang.reflect.*;
import java.util.*;
import java.util.stream.Collectors;

/**
 * STAND-IN (not the real renderer): Play services cannot run here, so this records what the app draws.
 * Recording stand-in for the Play-services map renderer (play-services-maps 17.0.0).
 * Every remote object (map, marker, circle, UiSettings, factories...) is a {@link Rec}: a Proxy of the
 * interface the public API expects, taken from reflection, so no obfuscated type is named here.
 */
public final class FakeMap {
    /** What a factory (CameraUpdateFactory / BitmapDescriptorFactory) was asked for. */
    public record Call(String name, List<Object> args) {}

    public final Rec root = new Rec(IGoogleMapDelegate.class, "Map", null);
    public final GoogleMap map = new GoogleMap((IGoogleMapDelegate) root.proxy);

    public FakeMap() {
        installFactories();
        root.props.put("CameraPosition", new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f));
        root.props.put("MaxZoomLevel", 21f); root.props.put("MinZoomLevel", 2f);
    }

    /** Points CameraUpdateFactory / BitmapDescriptorFactory at recording proxies (their static zza(delegate)). */
    public static void installFactories() {
        for (Class<?> f : new Class<?>[] {CameraUpdateFactory.class, BitmapDescriptorFactory.class})
            for (Method m : f.getMethods())
                if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInterface())
                    call(m, null, new Rec(m.getParameterTypes()[0], f.getSimpleName(), null).proxy);
    }

    public List<Rec> markers() { return root.live("Marker"); }
    public List<Rec> circles() { return root.live("Circle"); }
    public List<Rec> polylines() { return root.live("Polyline"); }
    public List<Rec> groundOverlays() { return root.live("GroundOverlay"); }
    public CameraPosition camera() { return (CameraPosition) root.props.get("CameraPosition"); }
    public Call lastCameraUpdate() { return (Call) root.props.get("LastCameraUpdate"); }
    public Object uiSetting(String name) { return ((Rec) Proxy.getInvocationHandler(root.child("UiSettings"))).get(name); }
    /** Calls the app's OnMarkerClickListener the way the renderer would; returns its boolean. */
    public boolean clickMarker(Rec marker) { return Boolean.TRUE.equals(root.fire("setOnMarkerClickListener", marker.proxy)); }
    public void clickMap(LatLng p) { root.fire("setOnMapClickListener", p); }
    /** What BitmapDescriptorFactory was asked for to make a BitmapDescriptor, e.g. Call(zza, [bitmap]). */
    public static Call describe(Object bitmapDescriptor) {
        for (Method m : bitmapDescriptor.getClass().getMethods())
            if (m.getReturnType() == IObjectWrapper.class && m.getParameterCount() == 0)
                return (Call) ObjectWrapper.unwrap((IObjectWrapper) call(m, bitmapDescriptor));
        return null;
    }

    /** One remote object. setX(v) is remembered as prop "X"; getX()/isX() answer from props, then from the options. */
    public static final class Rec implements InvocationHandler {
        public final Class<?> iface; public final String kind; public final Object options; public final Object proxy;
        public final Map<String, Object> props = new HashMap<>();
        public final List<String> calls = new ArrayList<>();
        public final Map<String, List<Rec>> added = new LinkedHashMap<>();
        public boolean removed;

        Rec(Class<?> iface, String kind, Object options) {
            this.iface = iface; this.kind = kind; this.options = options;
            proxy = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, this);
        }

        @SuppressWarnings("unchecked") public <T> T opt() { return (T) options; }
        public Object tag() { return props.get("Tag"); }
        public List<Rec> live(String kind) { return added.getOrDefault(kind, List.of()).stream().filter(r -> !r.removed).collect(Collectors.toList()); }
        Object child(String name) { return props.computeIfAbsent(name, k -> new Rec(find(iface, "get" + k).getReturnType(), k, null).proxy); }

        public Object get(String prop) {
            if (props.containsKey(prop) || options == null) return props.get(prop);
            for (String p : new String[] {"get", "is"})
                try { return options.getClass().getMethod(p + prop).invoke(options); } catch (ReflectiveOperationException ignored) {}
            return null;
        }

        /** Invokes the listener the app registered with setter (e.g. "setOnMapClickListener"). */
        public Object fire(String setter, Object... args) {
            Object l = props.get(setter.substring(3));
            if (l == null) return null;
            for (Method m : find(iface, setter).getParameterTypes()[0].getMethods())
                if (m.getParameterCount() == args.length && !m.getName().equals("asBinder")) return call(m, l, args);
            throw new IllegalArgumentException(setter);
        }

        @Override public Object invoke(Object self, Method m, Object[] a) {
            String n = m.getName(); Class<?> rt = m.getReturnType(); a = a == null ? new Object[0] : a;
            if (m.getDeclaringClass() == Object.class)
                return n.equals("equals") ? self == a[0] : n.equals("hashCode") ? System.identityHashCode(self) : kind + props;
            calls.add(n + Arrays.toString(a));
            Class<?>[] pt = m.getParameterTypes();
            if (pt.length == 1 && pt[0] == iface && rt == boolean.class) return self == a[0];     // remote equals()
            if (n.equals("remove")) { removed = true; return null; }
            if (n.equals("clear")) { added.values().forEach(l -> l.forEach(r -> r.removed = true)); return null; }
            if (n.equals("moveCamera") || n.startsWith("animateCamera")) {
                Call c = (Call) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                props.put("LastCameraUpdate", c);
                // Camera moves land at once, and a bounds update only recentres at the current
                // zoom, whereas the real map fits the bounds.
                props.put("CameraPosition", move((CameraPosition) props.get("CameraPosition"), c));
                for (int i = 1; i < a.length; i++)                                                  // CancelableCallback
                    if (a[i] != null && pt[i].isInterface()) call(find(pt[i], "onFinish"), a[i]);
                return null;
            }
            if (rt == IObjectWrapper.class)                     // getTag() or a factory product (camera update, bitmap)
                return ObjectWrapper.wrap(a.length == 0 && !kind.endsWith("Factory") ? props.get("Tag") : new Call(n, Arrays.asList(a)));
            if (pt.length == 1 && pt[0] == IObjectWrapper.class) {                                 // setTag / setIcon...
                Object v = ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                props.put(v instanceof Call ? n : "Tag", v);
                return null;
            }
            boolean remote = IInterface.class.isAssignableFrom(rt);                              // marker, circle, UiSettings...
            if (n.startsWith("add") && remote) {
                List<Rec> list = added.computeIfAbsent(n.substring(3), k -> new ArrayList<>());
                Rec r = new Rec(rt, n.substring(3), a[0]);
                r.props.put("Id", r.kind.charAt(0) + "" + list.size());
                list.add(r);
                return r.proxy;
            }
            if (n.startsWith("get") && a.length == 0 && remote) return child(n.substring(3));
            if (n.startsWith("set") && a.length > 0) {
                props.put(n.substring(3), a.length == 1 ? a[0] : Arrays.asList(a));
                return rt == boolean.class ? Boolean.TRUE : null;
            }
            if (a.length == 0 && (n.startsWith("get") || n.startsWith("is"))) {
                Object v = get(n.substring(n.startsWith("is") ? 2 : 3));
                if (v != null) return v;
            }
            // A getter for a value never set answers zero, false or null; for UiSettings that
            // includes gesture and compass flags that the real map reports as on by default.
            return rt.isPrimitive() && rt != void.class ? Array.get(Array.newInstance(rt, 1), 0) : null;
        }
    }

    static CameraPosition move(CameraPosition p, Call c) {
        Object x = c.args().isEmpty() ? null : c.args().get(0);
        if (x instanceof CameraPosition) return (CameraPosition) x;
        LatLng t = x instanceof LatLng ? (LatLng) x : x instanceof LatLngBounds ? ((LatLngBounds) x).getCenter() : p.target;
        float z = switch (c.name()) {
            case "newLatLngZoom" -> (Float) c.args().get(1);  case "zoomTo" -> (Float) x;
            // Zoom results are not clamped to MinZoomLevel or MaxZoomLevel, which the real map
            // enforces.
            case "zoomIn" -> p.zoom + 1;  case "zoomOut" -> p.zoom - 1;  case "zoomBy", "zoomByWithFocus" -> p.zoom + (Float) x;
            default -> p.zoom;
        };
        return new CameraPosition(t, z, p.tilt, p.bearing);
    }

    static Method find(Class<?> c, String name) { return Arrays.stream(c.getMethods()).filter(m -> m.getName().equals(name)).findFirst().orElseThrow(); }
    static Object call(Method m, Object target, Object... args) {
        try { return m.invoke(target, args); } catch (ReflectiveOperationException e) { throw new RuntimeException(e.getCause() != null ? e.getCause() : e); }
    }
}
