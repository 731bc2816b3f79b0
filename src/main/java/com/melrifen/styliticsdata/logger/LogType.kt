package com.melrifen.styliticsdata.logger

enum class LogType {
    DEBUG,
    ERROR
}
