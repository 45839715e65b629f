package ar.cyvevex.export

import android.graphics.Color

/** Colores del sistema de diseño CyveVex (obsidiana + gradiente de marca). */
object Marca {
    /**
     * parseColor with six hex digits yields opaque colors. Only BORDE carries alpha.
     */
    val FONDO = Color.parseColor("#080810")
    val TARJETA = Color.parseColor("#0F0F1A")
    val TEXTO = Color.parseColor("#F0EEFF")
    val SUAVE = Color.parseColor("#D8D6EE")
    val TENUE = Color.parseColor("#7A7A9A")
    val MAGENTA = Color.parseColor("#FF2D78")
    val VIOLETA = Color.parseColor("#B44BFF")
    val CYAN = Color.parseColor("#00F5FF")
    val BORDE = Color.argb(34, 255, 255, 255) // blanco 13%, bordes de tarjeta
}
