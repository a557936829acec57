Sample file of the platform stand-in store: gearbox.asm
CREO assembly gearbox.asm
component shaft.prt
component gear.prt
