/*
 * Generic result callback: onSuccess receives a T result, onError receives a U error value.
 */
package com.zenrinex.darttaxi.rider.Interface;

public interface TaskCompletionListener<T, U> {

    void onSuccess(T successResult);
    void onError(U errorResult);

}
