// Stand-in for com.androlua.LuaApplication, the Lua runtime's Application base class, which no
// registry serves: a plain Application.
package com.androlua

import android.app.Application

open class LuaApplication : Application()
