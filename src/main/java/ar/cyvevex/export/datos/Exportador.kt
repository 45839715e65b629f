package ar.cyvevex.export.datos

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

/**
 * Guarda el CSV en Descargas/CyveVex/ vía MediaStore. Reemplaza una
 * exportación anterior con el mismo nombre.
 */
object Exportador {

    /**
     * The trailing slash matches the form MediaStore stores RELATIVE_PATH in, so the delete can
     * match.
     */
    private val CARPETA = Environment.DIRECTORY_DOWNLOADS + "/CyveVex/"

    fun guardarEnDescargas(contexto: Context, nombre: String, contenido: String): Uri {
        val resolver = contexto.contentResolver
        val coleccion = MediaStore.Downloads.EXTERNAL_CONTENT_URI

        // Sobrescribir: si ya había una sesión del mismo inicio, se va la vieja.
        try {
            // Any failure in the delete is ignored, so the new file is still written.
            resolver.delete(
                coleccion,
                "${MediaStore.MediaColumns.DISPLAY_NAME}=? AND " +
                    "${MediaStore.MediaColumns.RELATIVE_PATH}=?",
                arrayOf(nombre, CARPETA),
            )
        } catch (_: Exception) {
            // sin entrada previa, o en un Android que no borra desde acá
        }

        val valores = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, nombre)
            put(MediaStore.MediaColumns.MIME_TYPE, "text/csv")
            put(MediaStore.MediaColumns.RELATIVE_PATH, CARPETA)
            // A pending entry stays hidden from other apps until IS_PENDING is set back to 0
            // below.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val uri = resolver.insert(coleccion, valores)
            ?: error("No se pudo crear el archivo en Descargas")
        // toByteArray() writes UTF-8.
        resolver.openOutputStream(uri)?.use { it.write(contenido.toByteArray()) }
            ?: error("No se pudo escribir el archivo")
        valores.clear()
        valores.put(MediaStore.MediaColumns.IS_PENDING, 0)
        resolver.update(uri, valores, null, null)
        return uri
    }
}
