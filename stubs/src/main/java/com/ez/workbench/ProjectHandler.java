/*
 * Stand-in for the host workbench: runs work on the database of one mainframe project, under the project's lock.
 */
package com.ez.workbench;

import com.ez.ezsource.connection.LockType;
import com.ez.mainframe.projects.info.IMFProjectHandler;
import com.ez.mainframe.projects.info.IMFRunnable;

import java.sql.Connection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.runtime.IProgressMonitor;

class ProjectHandler implements IMFProjectHandler {

	private final ReadWriteLock locks = new ReentrantReadWriteLock();
	private final String name;
	private final String url;
	private final String user;
	private final String password;

	ProjectHandler(String name, String url, String user, String password) {
		this.name = name;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	@Override
	public void executeWithLock(IMFProjectHandler handler, IMFRunnable runnable, LockType lockType,
			IProgressMonitor monitor) throws InterruptedException, ExecutionException {
		// Shared, the one lock type there is, takes the read lock
		Lock lock = locks.readLock();
		lock.lockInterruptibly();
		try (Connection connection = Workbench.connect(url, user, password)) {
			runnable.run(new JdbcConnection(name, connection), monitor);
		} catch (Throwable e) {
			throw new ExecutionException(e);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
