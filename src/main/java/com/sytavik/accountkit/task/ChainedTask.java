/*
 * Composes two steps into one Callable. call runs the first task, gives its Result to a mapper
 * that returns the second Callable, and returns that Callable's result. A mapper can return a
 * ConstantTask to answer with a fixed code, message and data without doing further work.
 */
package com.sytavik.accountkit.task;

import com.sytavik.accountkit.common.Result;

import java.util.concurrent.Callable;

public class ChainedTask<IN, OUT> implements Callable<Result<OUT>> {
    private Callable<Result<IN>> first;
    private ResultMapper<IN, OUT> mapper;

    public ChainedTask(Callable<Result<IN>> first, ResultMapper<IN, OUT> mapper) {
        this.first = first;
        this.mapper = mapper;
    }

    @Override
    public Result<OUT> call() throws Exception {
        // Exceptions from either step propagate out of call, so AsyncCall turns them into its
        // error delivery.
        Result<IN> firstResult = first.call();
        Callable<Result<OUT>> task = mapper.map(firstResult);
        return task.call();
    }

    public interface ResultMapper<IN, OUT> {
        Callable<Result<OUT>> map(Result<IN> in);
    }

    public static class ConstantTask<OUT> implements Callable<Result<OUT>> {
        /**
         * Built once in the constructor; every call returns this same Result instance.
         */
        private Result<OUT> result;

        public ConstantTask(int code, String message, OUT data) {
            this.result = new Result<OUT>();
            this.result.code = code;
            this.result.message = message;
            this.result.data = data;
        }

        @Override
        public Result<OUT> call() {
            return this.result;
        }
    }
}
