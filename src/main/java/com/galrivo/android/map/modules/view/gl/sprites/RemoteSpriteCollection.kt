package com.galrivo.android.map.modules.view.gl.sprites

import com.galrivo.android.map.renderer.sprite.SpriteCollection

/**
 * Sprites of a sprite sheet that is downloaded from [bitmapUrl].
 */
class RemoteSpriteCollection(val bitmapUrl: String) : SpriteCollection()
