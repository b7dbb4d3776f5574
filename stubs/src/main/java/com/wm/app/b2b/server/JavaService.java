// Stand-in for the webMethods Integration Server API: a service run by a Java static method.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSServiceType;
import com.wm.util.Values;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A service of a package's service table: a public static method taking the pipeline as an
 * IData (or as a Values, for legacy services). The method is looked up when the service
 * runs, so a class that cannot be loaded only fails its own calls. An IData/Values the method
 * returns is merged into the pipeline.
 */
class JavaService extends BaseService
{
	static final NSServiceType SVC_JAVA = NSServiceType.create("java", "default");

	private final String className;
	private final String methodName;
	private Method method;

	JavaService(Package pkg, NSName name, String className, String methodName)
	{
		super(pkg, name, SVC_JAVA);
		this.className = className;
		this.methodName = methodName;
	}

	public IData baseInvoke(IData pipeline) throws Exception
	{
		Method m = resolve();
		boolean legacy = m.getParameterTypes()[0] == Values.class;
		Object arg = legacy ? Values.use(pipeline) : pipeline;
		Object out;
		try {
			out = m.invoke(null, arg);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof Exception) throw (Exception) t;
			throw new ServiceException("service " + getNSName() + " failed: " + t, t);
		}
		if (arg != pipeline) IDataUtil.merge((IData) arg, pipeline);
		if (out instanceof IData && out != pipeline && out != arg) IDataUtil.merge((IData) out, pipeline);
		return pipeline;
	}

	private synchronized Method resolve() throws ServiceException
	{
		if (method != null) return method;
		Class<?> c;
		try {
			ClassLoader l = ServerClassLoader.getPackageLoader(getPackageName());
			c = Class.forName(className, true, l != null ? l : Server.classLoader());
		} catch (ClassNotFoundException e) {
			throw new ServiceException("service " + getNSName() + ": class " + className + " not found");
		} catch (Throwable t) {
			throw new ServiceException("service " + getNSName() + ": class " + className + " cannot be loaded: " + t, t);
		}
		Method found = null;
		for (Method m : c.getMethods()) {
			if (!m.getName().equals(methodName) || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
			Class<?> p = m.getParameterTypes()[0];
			if (p == IData.class) {
				found = m;
				break;
			}
			if (p == Values.class) found = m;
		}
		if (found == null) throw new ServiceException("service " + getNSName() + ": no public static method " + methodName + "(IData) in " + className);
		method = found;
		return method;
	}
}
