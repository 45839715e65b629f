package ar.cyvevex.export

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import ar.cyvevex.export.stubs.ShadowHealthConnectManager
import ar.cyvevex.export.stubs.ShadowHealthConnectManager.Companion.latido
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val carpeta = TemporaryFolder()

    private val zona = ZoneId.systemDefault()
    private val hoy = LocalDate.now(zona)
    private val mi = "com.xiaomi.wearable"
    private val samsung = "com.samsung.android.shealth"

    /** One reading every [paso] seconds from [desde] for [minutos], written by [fuente]. */
    private fun tramo(desde: LocalDateTime, minutos: Long, fuente: String, paso: Long = 60) =
        (0..minutos * 60 / paso).map { latido(desde.plusSeconds(it * paso).atZone(zona).toInstant(), 90 + it % 40, fuente) }

    /**
     * Telefono grants the requested permission and resumes the activity. enviados() then empties
     * the sent intents, so later single() checks only see intents from the test's own taps.
     */
    private fun telefonoConPermiso(descargas: File = carpeta.root): Telefono = Telefono(descargas).apply {
        tocar("Dar permisos")
        enviados()
    }

    /** "Sáb 12/12". */
    private fun etiqueta(d: LocalDate) = listOf("Lun", "Mar", "Mié", "Jue", "Vie", "Sáb", "Dom")[d.dayOfWeek.ordinal] +
        " %02d/%02d".format(d.dayOfMonth, d.monthValue)

    @Test
    fun sinHealthConnectAbrePlayStore() {
        ShadowHealthConnectManager.desinstalar()
        val telefono = Telefono(carpeta.root)
        assertTrue("Health Connect no está disponible en este teléfono" in telefono.textos())
        telefono.tocar("Abrir Play Store")
        assertEquals("market://details?id=com.google.android.apps.healthdata", telefono.enviados().single().dataString)

        // A phone where nothing handles market: links gets the web page.
        val web = "https://play.google.com/store/apps/details?id=com.google.android.apps.healthdata"
        // With activity checking on, a started intent that nothing resolves throws. The market
        // link now has no handler, while the web page does, so the single intent sent has to be
        // the web one.
        shadowOf(telefono.app).checkActivities(true)
        shadowOf(telefono.app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "navegador"; name = "Navegador" } },
        )
        telefono.tocar("Abrir Play Store")
        assertEquals(web, telefono.enviados().single().dataString)
    }

    @Test
    fun permisoPedidoYConcedidoLeeLosDatos() {
        // 21 readings from 10:00 to 10:20, two days ago, produce the row "10:00 → 10:20 · 20 min"
        // once the permission is granted.
        ShadowHealthConnectManager.instalar(tramo(hoy.minusDays(2).atTime(10, 0), 20, mi))
        val telefono = Telefono(carpeta.root)
        assertTrue("Convertí tu latido en souvenir" in telefono.textos())
        telefono.tocar("Dar permisos")
        assertEquals(
            listOf("android.permission.health.READ_HEART_RATE"),
            shadowOf(telefono.pantalla).lastRequestedPermission.requestedPermissions.toList(),
        )
        assertTrue("10:00 → 10:20  ·  20 min" in telefono.textos())
    }

    @Test
    fun listaConDosPaginasDosFuentesSemanasYFiesta() {
        // Step 2 s over 210 min gives 6,301 readings, from 23:00 to 02:30 the next day. The second
        // source adds six sessions at 10:00 on days 7, 14, 21, 22, 23 and 24 back. Day 7 always
        // falls in the previous Monday-based week, and day 14 two weeks back.
        val nocturna = hoy.minusDays(3).atTime(23, 0)
        ShadowHealthConnectManager.instalar(
            tramo(nocturna, 210, mi, paso = 2) +
                listOf(7L, 14, 21, 22, 23, 24).flatMap { tramo(hoy.minusDays(it).atTime(10, 0), 20, samsung) },
        )
        val textos = telefonoConPermiso().textos()
        // In the list, the party marker sits between the day label and the time row. Only the 3 h
        // 30 min night session gets it.
        val fiesta = textos.indexOf("🎉")
        assertEquals(etiqueta(nocturna.toLocalDate()), textos[fiesta - 1])
        assertEquals("23:00 → 02:30  ·  3 h 30 min", textos[fiesta + 1])
        assertEquals("Mi Fitness", textos[fiesta + 2])
        assertEquals(1, textos.count { it == "🎉" })
        assertEquals(6, textos.count { it == "Samsung Health" })
        assertTrue(textos.containsAll(listOf("SEMANA PASADA", "HACE 2 SEMANAS", "HACE 3 SEMANAS")))
        assertTrue(textos.indexOf("SEMANA PASADA") < textos.indexOf("HACE 2 SEMANAS"))
    }

    @Test
    fun sinLecturasVuelveALeer() {
        ShadowHealthConnectManager.instalar(emptyList())
        val telefono = telefonoConPermiso()
        assertTrue("No encontramos frecuencia cardíaca en los últimos 30 días" in telefono.textos())
        // instalar swaps the records in place. The same Telefono then rereads them when "Volver a
        // leer" is tapped.
        ShadowHealthConnectManager.instalar(tramo(hoy.minusDays(1).atTime(20, 0), 30, mi))
        telefono.tocar("Volver a leer")
        assertTrue("20:00 → 20:30  ·  30 min" in telefono.textos())
    }

    @Test
    fun errorAlLeerYReintentar() {
        ShadowHealthConnectManager.instalar(tramo(hoy.minusDays(1).atTime(20, 0), 30, mi))
        // This has to come after instalar, because instalar resets the failure to null. Each read
        // then reports an IO error with this message.
        ShadowHealthConnectManager.fallar("disco lleno")
        val telefono = telefonoConPermiso()
        assertTrue("Algo salió mal al leer tus datos" in telefono.textos())
        assertTrue(telefono.textos().any { it.endsWith(": disco lleno") })
        ShadowHealthConnectManager.fallar(null)
        telefono.tocar("Reintentar")
        assertTrue("20:00 → 20:30  ·  30 min" in telefono.textos())
    }

    /** Two sources recording the same evening; the Samsung session is the newest. */
    private fun telefonoConSesiones(): Telefono {
        // The first source covers 20:00–20:10 with 11 readings. The second covers 20:01–00:01
        // every 30 s, which is 481 readings. Its session starts later, so it is the newest.
        val desde = hoy.minusDays(1).atTime(20, 0)
        ShadowHealthConnectManager.instalar(tramo(desde, 10, mi) + tramo(desde.plusMinutes(1), 4 * 60, samsung, paso = 30))
        return telefonoConPermiso()
    }

    @Test
    fun hojaDeSesionYCancelar() {
        val telefono = telefonoConSesiones()
        // The sheet is a dialog, and textos() reads only it. The 4 h session gets the marker: it
        // is at least 3 h long, and 20:01–00:01 includes 22:00–00:00, 120 night minutes by the
        // rule FiestasTest checks.
        telefono.tocar("20:01 → 00:01  ·  4 h")
        assertEquals(
            listOf(etiqueta(hoy.minusDays(1)), "🎉", "20:01 → 00:01  ·  4 h", "Samsung Health", "Exportar y abrir CyveVex", "Compartir", "Cancelar"),
            telefono.textos(),
        )
        telefono.tocar("Cancelar")
        assertTrue("Elegí la sesión que querés convertir en souvenir" in telefono.textos())
    }

    @Test
    fun exportarGuardaElCsvDeLaSesionYAbreElGenerador() {
        val telefono = telefonoConSesiones()
        val nombre = "cyvevex_${hoy.minusDays(1)}_2000.csv"
        // Exporting twice leaves a single file with the session's name, and two generator intents.
        // The name's 2000 is the 20:00 start.
        repeat(2) {
            telefono.tocar("20:00 → 20:10  ·  10 min")
            telefono.tocar("Exportar y abrir CyveVex")
        }
        assertEquals("Guardado en Descargas/CyveVex/$nombre", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("https://generador.example/app/", "https://generador.example/app/"), telefono.enviados().map { it.dataString })
        val guardados = File(carpeta.root, "Download/CyveVex").listFiles()!!.toList()
        assertEquals(listOf(nombre), guardados.map { it.name })
        val filas = guardados.single().readLines()
        assertEquals(listOf("date,time,heartRate", "${hoy.minusDays(1)},20:00:00,90"), filas.take(2))
        // 12 lines: the header plus the 11 readings from 20:00 to 20:10. The first reading is 90
        // bpm because i % 40 is 0.
        assertEquals(12, filas.size)
    }

    @Test
    fun exportarSinDondeGuardarAvisaYNoAbreNada() {
        ShadowHealthConnectManager.instalar(tramo(hoy.minusDays(1).atTime(20, 0), 10, mi))
        val telefono = telefonoConPermiso(carpeta.newFile("lleno"))
        telefono.tocar("20:00 → 20:10  ·  10 min")
        telefono.tocar("Exportar y abrir CyveVex")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No se pudo guardar el archivo: "))
        assertEquals(emptyList<Intent>(), telefono.enviados())
    }

    @Test
    fun compartirGuardaYAbreElSelector() {
        val telefono = telefonoConSesiones()
        telefono.tocar("20:01 → 00:01  ·  4 h")
        telefono.tocar("Compartir")
        val selector = telefono.enviados().single()
        val nombre = "cyvevex_${hoy.minusDays(1)}_2001.csv"
        assertEquals(Intent.ACTION_CHOOSER, selector.action)
        assertEquals("Compartir $nombre", selector.getStringExtra(Intent.EXTRA_TITLE))
        @Suppress("DEPRECATION")
        val envio = selector.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, envio.action)
        assertEquals("text/csv", envio.type)
        assertTrue(envio.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        @Suppress("DEPRECATION")
        val uri = envio.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val csv = telefono.app.contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readText() }
        assertEquals(csv, File(carpeta.root, "Download/CyveVex/$nombre").readText())
    }

    @Test
    fun diagnosticoCuentaPorFuente() {
        val telefono = telefonoConSesiones()
        // The long-press opens the diagnostics dialog. The total is 481 + 11 = 492, with the
        // larger source listed first.
        telefono.tocar("largo:BM")
        assertEquals(
            listOf("Diagnóstico", "492 lecturas en 30 días\nZona: $zona\n\n• $samsung: 481\n• $mi: 11", "Cerrar"),
            telefono.textos(),
        )
    }

    @Test
    fun demoSoloEnBuildsDepurables() {
        ShadowHealthConnectManager.desinstalar()
        // This is built before Telefono sets FLAG_DEBUGGABLE on the shared application info.
        // Without the flag, the demo extra is ignored and the missing Health Connect screen shows
        // instead.
        val publicada = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("demo", "error")).setup().get()
        val depurable = Telefono(carpeta.root, demo = "error")
        assertTrue("IllegalStateException: Ejemplo de error" in depurable.textos())
        assertTrue("Health Connect no está disponible en este teléfono" in depurable.textos(publicada.window.decorView))
    }
}
