package core.infra.app;

import common.concurrent.executor.AppExecutors;

/**
 * The executors that the databases and repositories run their work on (AppComponent.dbContext()).
 */
public class DbContext extends AppExecutors {
}
