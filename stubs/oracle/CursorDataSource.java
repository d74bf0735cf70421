/*
 * Stand-in (stubs/) for an Oracle database's cursor parameters: Oracle does not run here, MariaDB does.
 * wrap(dataSource) hands back a DataSource over the given one whose CallableStatements answer getObject(i),
 * for a parameter registered as -10 (Oracle's CURSOR), with the result set that the procedure selected.
 * Every other call passes through.
 */
package oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

public class CursorDataSource {

	private static final int CURSOR = -10;

	public static DataSource wrap(DataSource dataSource) {
		return (DataSource) wrap(dataSource, DataSource.class);
	}

	private static Object wrap(final Object target, Class<?> type) {
		final Set<Object> cursors = new HashSet<Object>();
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				if (name.equals("registerOutParameter") && args[1].equals(CURSOR)) {
					cursors.add(args[0]);
				} else if (name.equals("getObject") && args.length == 1 && cursors.contains(args[0])) {
					return ((CallableStatement) target).getResultSet();
				}
				Object result;
				try {
					result = method.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
				if (name.equals("getConnection")) {
					return wrap(result, Connection.class);
				} else if (name.equals("prepareCall")) {
					return wrap(result, CallableStatement.class);
				}
				return result;
			}
		});
	}
}
