/*
 * Builds view models for a ViewModelProvider from an optional context and an optional no-argument
 * lambda. When a lambda is given, create returns its result. Otherwise createViewModel uses
 * reflection, calling the Application constructor only when an Application is known and the class
 * is an AndroidViewModel, and the no-argument constructor in all other cases.
 */
package com.welretra.radella.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class CreatorViewModelFactory<T : ViewModel> @JvmOverloads constructor(
        context: Context? = null,
        private val creator: (() -> T)? = null
) : ViewModelProvider.Factory {

    /**
     * With no context this stays null, and the factory never passes an Application to any
     * constructor.
     */
    private val application: Application? = context?.let { it.applicationContext as Application }

    override fun <V : ViewModel> create(modelClass: Class<V>): V {
        if (creator != null) {
            return creator.invoke() as V
        } else {
            return createViewModel(modelClass)
        }
    }

    @SuppressWarnings("unchecked")
    private fun <V : ViewModel> createViewModel(modelClass: Class<V>): V {
        // Copying the property to a local lets the null check below smart-cast it.
        val application = this.application
        // If the application is null, an AndroidViewModel subclass also falls through to
        // newInstance, which fails unless it has a no-argument constructor.
        return if (application != null && AndroidViewModel::class.java.isAssignableFrom(modelClass)) {
            try {
                modelClass.getConstructor(Application::class.java).newInstance(application)
            } catch (e: NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        } else {
            try {
                modelClass.newInstance()
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    }
}
