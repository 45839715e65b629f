/*
 * Drives the help and privacy screens through Telefono as a user would. Health Connect is
 * installed empty, and the test taps Ayuda from the main screen. It then checks the numbered
 * steps, opens and closes a question, checks the mail intent sent to another app, and ends on the
 * privacy screen.
 */
package ar.cyvevex.export

import android.content.Intent
import ar.cyvevex.export.stubs.ShadowHealthConnectManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AyudaActivityTest {

    @get:Rule
    val carpeta = TemporaryFolder()

    @Test
    fun ayudaConPasosPreguntasContactoYPrivacidad() {
        // Telefono launches MainActivity in its constructor, so Health Connect has to exist before
        // that line.
        ShadowHealthConnectManager.instalar(emptyList())
        val telefono = Telefono(carpeta.root)
        telefono.tocar("Ayuda")
        assertTrue(telefono.pantalla is AyudaActivity)
        val textos = telefono.textos()
        // The steps are the only single-digit texts. Seven "＋" markers mean every question starts
        // collapsed.
        assertEquals(listOf("1", "2", "3"), textos.filter { it.matches(Regex("\\d")) })
        assertEquals(7, textos.count { it == "＋" })
        assertEquals("BM Export v1.0", textos.last())

        val pregunta = "¿Dónde queda el archivo?"
        telefono.tocar(pregunta)
        // The first tap turns the marker right after the question into "－" and shows the answer.
        // The second tap closes it, so the count goes back to seven.
        assertEquals("－", telefono.textos().let { it[it.indexOf(pregunta) + 1] })
        assertTrue(telefono.textos().any { it.startsWith("En la carpeta Descargas/CyveVex") })
        telefono.tocar(pregunta)
        assertEquals(7, telefono.textos().count { it == "＋" })

        telefono.tocar("Escribinos a contacto@soporte.example")
        // The mail intent leaves the app, so Telefono collects it in enviados. single() fails
        // unless exactly one intent was sent.
        val correo = telefono.enviados().single()
        assertEquals(Intent.ACTION_SENDTO, correo.action)
        assertEquals("mailto:contacto@soporte.example", correo.dataString)
        assertEquals("BM Export v1.0", correo.getStringExtra(Intent.EXTRA_SUBJECT))

        telefono.tocar("Privacidad")
        assertTrue(telefono.pantalla is PrivacidadActivity)
        assertEquals(listOf("Export", "Privacidad"), telefono.textos().take(2))
        assertTrue(telefono.textos()[2].startsWith("Esta app lee tu frecuencia cardíaca desde Health Connect"))
    }
}
