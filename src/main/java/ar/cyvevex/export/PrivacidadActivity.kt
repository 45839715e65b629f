/*
 * Builds the privacy screen in code, with no layout resource. A vertical column holds the brand
 * logo, a Syne title and the privacy text, and sits inside a ScrollView painted with the brand
 * background. An insets listener pads that scroll root by the system bar sizes.
 */
package ar.cyvevex.export

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Pantalla de privacidad: qué lee la app, qué hace con eso, qué no hace. */
class PrivacidadActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contenido = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(28), dp(20), dp(32))
            // logoExport gives its children a fixed width of 130 dp, so WRAP_CONTENT resolves to
            // that width.
            addView(logoExport(130), LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(22)
            })
            addView(tituloSyne("Privacidad", 22f))
            addView(
                texto(TEXTO, 14f).apply {
                    // Only top padding is set, so the body starts 10 dp below the title.
                    setPadding(0, dp(10), 0, 0)
                },
            )
        }
        val raiz = ScrollView(this).apply {
            background = fondoMarca()
            addView(contenido)
        }
        // Deja lugar a las barras del sistema.
        ViewCompat.setOnApplyWindowInsetsListener(raiz) { v, insets ->
            val b = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // This replaces the root's padding on every insets pass. The content margins stay
            // intact because they live on the inner column.
            v.setPadding(b.left, b.top, b.right, b.bottom)
            insets
        }
        setContentView(raiz)
    }

    /**
     * Bullets and paragraph breaks come from the literal "•" and "\n\n" characters, because TEXTO
     * is shown as plain text.
     */
    companion object {
        /** Texto plano, sin HTML. */
        private const val TEXTO =
            "Esta app lee tu frecuencia cardíaca desde Health Connect, solo mientras la usás y solo si le diste permiso.\n\n" +
                "• Qué lee: las muestras de frecuencia cardíaca (latidos por minuto y hora) de los últimos 30 días.\n\n" +
                "• Qué hace con eso: arma un archivo CSV en tu teléfono (carpeta Descargas/CyveVex) con la noche que elegís.\n\n" +
                "• Qué NO hace: no envía datos a ningún servidor, no usa cuentas, no tiene analíticas ni publicidad. La app ni siquiera pide permiso de internet.\n\n" +
                "• Vos decidís si subís ese archivo a sitio.example. Allí se procesa en memoria para armar tu souvenir y no se guarda.\n\n" +
                "• Podés quitarle el permiso cuando quieras desde Health Connect → Permisos de apps.\n\n" +
                "CyveVex es un proyecto independiente en construcción y una herramienta de entretenimiento: no es un dispositivo médico ni da diagnósticos.\n\n" +
                "Consultas: contacto@sitio.example"
    }
}
