package k.a.a

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test

class GsonConverterTest {
    data class Conf(val name: String?, val count: Int)

    @Test
    fun writesAndReadsJsonBodies() {
        val factory = a_2.a()
        @Suppress("UNCHECKED_CAST")
        val write = factory.requestBodyConverter(Conf::class.java, arrayOf(), arrayOf(), null) as retrofit2.Converter<Conf, okhttp3.RequestBody>
        val body = write.convert(Conf("x", 2))!!
        val buffer = Buffer().also { body.writeTo(it) }
        assertEquals("application/json; charset=UTF-8", body.contentType().toString())
        val read = factory.responseBodyConverter(Conf::class.java, arrayOf(), null)!!
        assertEquals(Conf("x", 2), read.convert(ResponseBody.create(MediaType.get("application/json"), buffer.readUtf8())))
    }

    @Test(expected = java.io.IOException::class)
    fun trailingContentIsRejected() {
        a_2.a().responseBodyConverter(Conf::class.java, arrayOf(), null)!!
            .convert(ResponseBody.create(MediaType.get("application/json"), "{\"count\":1} {}"))
    }
}
