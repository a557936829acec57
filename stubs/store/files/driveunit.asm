Sample file of the platform stand-in store: driveunit.asm
CREO assembly driveunit.asm
component gearbox.asm
