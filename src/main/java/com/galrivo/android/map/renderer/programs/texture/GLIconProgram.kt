package com.galrivo.android.map.renderer.programs.texture

import com.galrivo.android.map.R
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.figures.icon.GLIcon
import com.galrivo.android.map.renderer.programs.GLProgram

/**
 * Draws icons from one texture.
 */
open class GLIconProgram(mapViewController: GLMapViewController) : GLTextureProgram<GLIcon>(
    mapViewController,
    GLProgram.Config(
        GLIcon.COORDS_PER_VERTEX,
        GLIcon.STRIDE,
        R.raw.textured_vertex_shader,
        R.raw.textured_fragment_shader,
        GLCamera.Transformation.ALL
    )
)
