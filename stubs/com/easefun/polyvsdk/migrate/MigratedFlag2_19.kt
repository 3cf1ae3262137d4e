// Replacement for the video SDK's named marker of the v2.19 migration.
package com.easefun.polyvsdk.migrate

class MigratedFlag2_19(val name: String)
