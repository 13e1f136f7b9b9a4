/*
 * Lets Gson handle Unit: writing emits an empty JSON object, and reading skips the next value
 * whatever it is.
 */
package app.network

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class UnitTypeAdapter : TypeAdapter<Unit>() {
    override fun write(out: JsonWriter?, value: Unit?) {
        out?.beginObject()
        out?.endObject()
    }

    override fun read(`in`: JsonReader?) = consumeValue(`in`)

    fun consumeValue(`in`: JsonReader?) {
        `in`?.skipValue()
    }
}
